/*
 * Rebinds the parameter to the given activity and runs the rationale flow on the main dispatcher
 * with a manual requester for that activity, returning its result.
 */
package permission

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.sspermission.PermissionRequester

internal suspend fun startPermissionFlow(param: SSPermissionParam, activity: AppCompatActivity): PermissionResult {
    val helperParam = param.copy(activity = activity)
    val requester = PermissionRequester.ByManual(activity)
    return withContext(Dispatchers.Main) {
        runRationaleFlow(helperParam, requester)
    }
}
