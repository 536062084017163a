/*
 * Issues one platform permission request and suspends until its result arrives. It marks its
 * delegate as active and registers a result callback under a random request code. Afterwards it
 * clears the active mark unless another request has replaced it.
 */
package permission

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class PermissionRequester(
    private val delegate: PermissionRequestDelegate,
    private val permissions: ArrayList<String>,
) {
    suspend fun requestPermissions(scope: CoroutineScope): Map<String, Boolean> {
        val weakRef = WeakReference(delegate)
        PermissionRequestDelegate.activeDelegate = weakRef
        return try {
            suspendCancellableCoroutine<Map<String, Boolean>> { cont ->
                // The platform takes only request codes from 0 to 0xffff.
                val requestCode = Random.nextInt(1, 0x10000)
                delegate.pendingCallbacks[requestCode] = PermissionResultCallback(cont, delegate, requestCode)
                // If the coroutine is cancelled, the callback is removed so the map does not keep
                // it.
                cont.invokeOnCancellation(PendingRequestRemover(delegate, requestCode))
                ActivityCompat.requestPermissions(delegate.activity, permissions.toTypedArray(), requestCode)
            }
        } finally {
            // NonCancellable lets this cleanup run even after cancellation.
            withContext(NonCancellable) {
                // Clears the active delegate if it still belongs to this request.
                if (PermissionRequestDelegate.activeDelegate === weakRef) {
                    PermissionRequestDelegate.activeDelegate = WeakReference(null)
                }
            }
        }
    }
}
