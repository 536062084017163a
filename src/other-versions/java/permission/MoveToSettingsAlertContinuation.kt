/*
 * Asks the user, in an alert that cannot be cancelled, whether to open system settings to grant
 * permissions, and returns the answer. If the user agrees, it opens this app's details screen in
 * settings. It then suspends until the app process has stopped and started again, and returns
 * true. If the user refuses, it returns false right away.
 */
package permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import dialog.DialogChoice
import dialog.awaitDialogChoice
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.SharedApp

class MoveToSettingsAlertContinuation(
  private val activity: Activity
) {
  suspend fun invoke(): Boolean {
    val dlg = AlertDialog.Builder(activity)
      .setMessage(activity.getText(R.string.msg_please_grant_permission))
      .setPositiveButton(activity.getString(R.string.msg_go_to_settings), DialogChoice.YES)
      .setNegativeButton(activity.getString(R.string.msg_cancel), DialogChoice.NO)
      .setCancelable(false)

    // The dialog is awaited on the main thread. The settings step runs in also, after the answer
    // is known, so it never changes the returned value.
    return withContext(Dispatchers.Main) { awaitDialogChoice(dlg) }.also { answer ->
      if (answer) {
        suspendCancellableCoroutine<Unit> { cont ->
          // ON_START 콜백에서 resume 하도록 옵저버 등록
          val lifecycle = ProcessLifecycleOwner.get().lifecycle
          val comeBackObserver = object : LifecycleEventObserver {
            // Adding the observer replays ON_START while the app is in front; only an ON_START
            // after an ON_STOP counts as coming back from settings.
            var stopped = false
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
              if (event == Lifecycle.Event.ON_STOP) stopped = true
              if (!stopped) return
              if (event == Lifecycle.Event.ON_START) {
                lifecycle.removeObserver(this)
                cont.resume(Unit)
              }
            }
          }
          lifecycle.addObserver(comeBackObserver)
          // If the waiting coroutine is cancelled, the observer is removed so it does not stay
          // registered on the process lifecycle.
          cont.invokeOnCancellation { lifecycle.removeObserver(comeBackObserver) }

          // 설정으로 이동
          val applicationDetailsSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.parse("package:${SharedApp.getSharedApplication().packageName}"))
          // If the app details screen cannot be opened, it falls back to the general application
          // list. A failure there is also swallowed, and the coroutine still waits for the next
          // stop and start of the app.
          kotlin.runCatching { activity.startActivity(applicationDetailsSettings) }
            .onFailure {
              kotlin.runCatching { activity.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)) }
            }
        }
      }
    }
  }
}
