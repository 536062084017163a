/*
 * Runs the pending forwarder, if any, against the helper activity, then finishes that activity.
 */
package permission

import kr.co.sysavan.sspermission.PermissionHelperActivity

internal class PermissionHelperFinisher(
    private val activity: PermissionHelperActivity,
) {
    suspend fun finish() {
        PermissionHelperActivity.pendingHandler?.forward(activity)
        activity.finish()
    }
}
