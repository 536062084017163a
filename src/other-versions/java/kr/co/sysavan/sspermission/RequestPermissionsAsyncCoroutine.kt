/*
 * Requests permissions through the manager, then gives the result to the optional callback.
 */
package kr.co.sysavan.sspermission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("MemberVisibilityCanBePrivate")
internal suspend fun requestPermissionsAsyncCoroutine(
    request: PermissionRequest,
    callback: PermissionResultCallback?
) {
    val result = SSPermissionManager.requestPermissions(request)
    // The callback runs on the main dispatcher, whichever dispatcher the caller used.
    withContext(Dispatchers.Main) {
        requestPermissionsAsyncCallback(callback, result)
    }
}
