/*
 * Runs a permission request through a helper activity, for example one started to host the system
 * prompt.
 */
package kr.co.sysavan.sspermission

import androidx.appcompat.app.AppCompatActivity

@Suppress("MemberVisibilityCanBePrivate")
internal suspend fun requestPermissionsCoroutine(
    request: PermissionRequest,
    helperActivity: AppCompatActivity
): PermissionResult {
    // The copy carries the helper activity, and the requester built from the same activity
    // performs the prompt.
    val newRequest = request.copy(activity = helperActivity)
    val permissionRequester = PermissionRequester.ByActivityRequest(helperActivity)

    return SSPermissionManager.requestPermissionsWithRequester(newRequest, permissionRequester)
}
