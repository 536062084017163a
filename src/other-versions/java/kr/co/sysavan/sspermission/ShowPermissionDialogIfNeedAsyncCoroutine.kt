/*
 * Runs the manager's conditional dialog step with the given flags, then gives its result to the
 * optional callback.
 */
package kr.co.sysavan.sspermission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("MemberVisibilityCanBePrivate")
internal suspend fun showPermissionDialogIfNeedAsyncCoroutine(
    request: PermissionRequest,
    clearPermissions: Boolean,
    forceDialog: Boolean,
    callback: PermissionResultCallback?
) {
    val result = SSPermissionManager.showPermissionDialogIfNeed(
        request,
        clearPermissions,
        forceDialog
    )
    // The callback runs on the main dispatcher, whichever dispatcher the caller used.
    withContext(Dispatchers.Main) {
        showPermissionDialogIfNeedAsyncCallback(callback, result)
    }
}
