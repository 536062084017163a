/*
 * Passes the result to the callback, or does nothing when it is null.
 */
package kr.co.sysavan.sspermission

internal fun showPermissionDialogIfNeedAsyncCallback(callback: PermissionResultCallback?, result: PermissionResult) {
    callback?.onResult(result)
}
