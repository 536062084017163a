/*
 * Saves the image on the main activity only when every permission in the result was granted.
 * Otherwise it shows an alert whose single button just dismisses it, and nothing is saved.
 */
package permission

import androidx.appcompat.app.AlertDialog
import com.ixdedex.handmirror.Act_Main

class SavePermissionResultHandler(private val host: Act_Main, private val result: PermissionResult) {
  fun invoke() {
    if (result.allGranted) {
      host.saveImage()
    } else {
      AlertDialog.Builder(host)
        .setMessage(host.getText(R.string.msg_check_not_granted_perms))
        .setPositiveButton(host.getText(R.string.msg_allow_allow), null)
        .show()
    }
  }
}
