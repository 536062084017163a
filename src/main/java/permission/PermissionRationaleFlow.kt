/*
 * Requests the required permissions repeatedly until they are granted or the loop gives up. It
 * then asks once for the optional ones and returns what remains ungranted. When required
 * permissions fail and the parameter asks for it, the app is exited.
 */
package permission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sspermission.PermissionRequester
import kr.co.sysavan.sspermission.showMoveToSystemSettingsAlert

internal suspend fun runRationaleFlow(param: SSPermissionParam, requester: PermissionRequester): PermissionResult {
    var notGranted = param.requiredPerms.filterTo(ArrayList()) { !PermissionChecker.isGranted(it) }
    if (notGranted.isNotEmpty()) {
        var results = requester.requestPermissionsToOS(notGranted)
        // Keep asking for the essential permissions until they are granted or the user gives up.
        while (true) {
            val denied = results.filterValues { !it }.keys
            if (denied.isEmpty()) break
            // A denied permission whose rationale flag is false counts as never-ask-again. Only
            // then is the settings alert shown, and the loop asks again only if the alert returns
            // true.
            val neverAskAgain = denied.any { !param.activity.shouldShowRequestPermissionRationale(it) }
            if (neverAskAgain) {
                if (!param.showMoveToSystemSettingsAlertIfFail) break
                val shouldContinue = withContext(Dispatchers.Main) {
                    showMoveToSystemSettingsAlert(param.activity)
                }
                if (!shouldContinue) break
            }
            // Rechecked from the system on each pass, so grants made while the alert was up are
            // picked up.
            notGranted = param.requiredPerms.filterTo(ArrayList()) { !PermissionChecker.isGranted(it) }
            if (notGranted.isEmpty()) break
            results = requester.requestPermissionsToOS(notGranted)
        }
    }

    val permissionsToRequest = param.optionalPerms.filterTo(ArrayList()) { !PermissionChecker.isGranted(it) }
    // Optional permissions are requested once, with no retry, and the call is made even when the
    // list is empty.
    requester.requestPermissionsToOS(permissionsToRequest)

    val result = param.findNotGranted()
    // Exit handlers are told false before finishAffinity closes this activity and those below it
    // in the task.
    if (param.forceFinishIfRequiredRequestFail && !result.essentialGranted) {
        SSCore.exitApp(param.activity, false)
    }
    return result
}
