package permission

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.AppController
import permissionbase.BasePermissionRequester

internal suspend fun runRationaleFlow(state: PermissionRequest, requester: BasePermissionRequester): PermissionResult {
    // Only essential permissions not yet granted are requested.
    var notGranted = state.essentialPermissions.filterTo(ArrayList()) { !PermissionUtil.isGranted(it) }
    if (notGranted.isNotEmpty()) {
        var results = requester.requestPermissions(notGranted)
        // Keep asking for the essential permissions until they are granted or the user gives up.
        while (true) {
            val denied = results.filterValues { !it }.keys
            if (denied.isEmpty()) break
            // A denial with no rationale to show means the system will not prompt again.
            val neverAskAgain = denied.any { !state.activity.shouldShowRequestPermissionRationale(it) }
            if (neverAskAgain) {
                // Without the settings dialog, a permanent denial ends the loop.
                if (!state.showSettingsDialog) break
                val shouldContinue = withContext(Dispatchers.Main) {
                    PermissionUtil.showSettingsDialog(state.activity)
                }
                if (!shouldContinue) break
            }
            // Rechecked after the dialog, since the user may have granted permissions in settings.
            notGranted = state.essentialPermissions.filterTo(ArrayList()) { !PermissionUtil.isGranted(it) }
            if (notGranted.isEmpty()) break
            results = requester.requestPermissions(notGranted)
        }
    }

    // Optional permissions are asked once, with no retry.
    val permissionsToRequest = state.optionalPermissions.filterTo(ArrayList()) { !PermissionUtil.isGranted(it) }
    requester.requestPermissions(permissionsToRequest)

    val result = state.toResult()
    // Exit listeners are told false before finishAffinity closes this activity and those below it
    // in the task.
    if (state.finishOnDenied && !result.essentialGranted) {
        val activity: Activity? = state.activity
        for (listener in AppController.exitListeners) {
            listener(false)
        }
        activity?.finishAffinity()
    }
    return result
}
