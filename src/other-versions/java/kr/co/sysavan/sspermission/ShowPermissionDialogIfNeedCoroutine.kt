/*
 * Requests the permissions through the manager unless skipRequest is true, and ignores the result.
 */
package kr.co.sysavan.sspermission

internal suspend fun showPermissionDialogIfNeedCoroutine(
    it: PermissionRequest,
    skipRequest: Boolean
) {
    if (!skipRequest) {
        SSPermissionManager.requestPermissions(it)
    }
}
