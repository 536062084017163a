package permission

import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestPermissionsContinuation(private val state: SSPermissionParam, private val host: Act_Main) {
  suspend fun invoke() {
    val activity = state.activity
    val result = if (state.useHelperActivity) {
      withContext(Dispatchers.Main) {
        requestWithHelper(activity, PermissionFlowStarter(state, null))
      }
    } else {
      withContext(Dispatchers.Main) {
        requestWithRationale(state, PermissionRequestDelegate(activity))
      }
    }
    // The result dialog is always shown on the main thread, whichever request path produced the
    // PermissionResult.
    withContext(Dispatchers.Main) {
      ResultDialogContinuation(host, result).invoke()
    }
  }
}
