/*
 * Links the helper activity back to the suspended launcher. It runs the handler on the activity,
 * clears the static pending slot, then resumes the waiting continuation with the result.
 */
package permission

import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kr.co.sysavan.sspermission.PermissionHelperActivity

class PermissionResultForwarder(
    private val handler: suspend (AppCompatActivity) -> PermissionResult,
    private val continuation: Continuation<PermissionResult>,
) {
    suspend fun forward(activity: AppCompatActivity) {
        val result = handler(activity)
        PermissionHelperActivity.pendingHandler = null
        continuation.resume(result)
    }
}
