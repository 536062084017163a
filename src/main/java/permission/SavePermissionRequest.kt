/*
 * Asks for the save permissions through either a helper launcher or a manual rationale flow, both
 * on the main thread. The resulting PermissionResult then goes to SavePermissionResultHandler.
 */
package permission

import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.sspermission.PermissionRequester

class SavePermissionRequest(private val param: SSPermissionParam, private val host: Act_Main) {
  suspend fun invoke() {
    val activity = param.activity
    // useHelperActivity picks the path; each branch produces the result used below.
    val result = if (param.useHelperActivity) {
      withContext(Dispatchers.Main) {
        // launch receives the coroutine scope that withContext provides.
        PermissionRequestLauncher(activity) { startPermissionFlow(param, it) }.launch(this)
      }
    } else {
      withContext(Dispatchers.Main) {
        runRationaleFlow(param, PermissionRequester.ByManual(activity))
      }
    }
    // The result dialog is always shown on the main thread, whichever request path produced the
    // PermissionResult.
    withContext(Dispatchers.Main) {
      SavePermissionResultHandler(host, result).invoke()
    }
  }
}
