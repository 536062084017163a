/*
 * Resumes the waiting request with a map that pairs each permission with its grant flag, then
 * removes itself from the delegate's pending callbacks.
 */
package permission

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class PermissionResultCallback(
    private val continuation: Continuation<Map<String, Boolean>>,
    private val delegate: PermissionRequestDelegate,
    private val requestCode: Int,
) : (Array<String>, Array<Boolean>) -> Unit {
    override fun invoke(permissions: Array<String>, granted: Array<Boolean>) {
        continuation.resume(
            (permissions zip granted).toMap()
        )
        delegate.pendingCallbacks.remove(requestCode)
    }
}
