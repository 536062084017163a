/*
 * Starts the helper activity and suspends until the result comes back through a forwarder stored
 * in PermissionHelperActivity.pendingHandler. The handler produces that result from the helper
 * activity.
 */
package permission

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kr.co.sysavan.sspermission.PermissionHelperActivity

internal class PermissionRequestLauncher(
    private val activity: Activity,
    private val handler: suspend (AppCompatActivity) -> PermissionResult,
) {
    suspend fun launch(scope: CoroutineScope): PermissionResult {
        // The watcher starts before the launch so that it sees the activity changes the launch
        // causes.
        val job = scope.launch { awaitActivityChanges() }
        // The helper activity hands the result back through the forwarder.
        val result = suspendCoroutine<PermissionResult> { cont ->
            PermissionHelperActivity.pendingHandler = PermissionResultForwarder(handler, cont)
            activity.startActivity(Intent(activity, PermissionHelperActivity::class.java))
        }
        // Returns only after that watcher has seen three activity values.
        job.join()
        return result
    }
}
