/*
 * Runs the rationale flow for a parameter on the main dispatcher, using the delegate's requester,
 * and discards the flow's result.
 */
package permission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate

internal class PermissionCheckRunner(
    private val delegate: SSPermissionActivityResultDelegate,
) {
    suspend fun run(param: SSPermissionParam) {
        withContext(Dispatchers.Main) {
            runRationaleFlow(param, delegate.permissionRequester)
        }
    }
}
