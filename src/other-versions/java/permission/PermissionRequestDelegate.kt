/*
 * Requests permissions for an activity by passing each non-empty batch to a new
 * PermissionRequester on the main dispatcher. Pending result callbacks are kept in a map that
 * keeps insertion order, keyed by request code.
 */
package permission

import android.app.Activity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import permissionbase.BasePermissionRequester

internal class PermissionRequestDelegate(
    val activity: Activity,
) : BasePermissionRequester() {
    // Result callbacks keyed by request code.
    val pendingCallbacks: LinkedHashMap<Int, (Array<String>, Array<Boolean>) -> Unit> = LinkedHashMap()

    companion object {
        // Held weakly so the delegate is not kept alive, and set only for the span of a request.
        var activeDelegate: WeakReference<PermissionRequestDelegate> = WeakReference(null)
    }

    override suspend fun requestPermissions(list: ArrayList<String>): Map<String, Boolean> {
        if (list.isEmpty()) return emptyMap()
        return withContext(Dispatchers.Main) {
            PermissionRequester(this@PermissionRequestDelegate, list).requestPermissions(this)
        }
    }

}
