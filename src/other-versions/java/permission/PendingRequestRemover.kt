/*
 * Cancellation handler that drops the pending callback for its request code from the delegate.
 */
package permission

internal class PendingRequestRemover(
    private val delegate: PermissionRequestDelegate,
    private val requestCode: Int,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        delegate.pendingCallbacks.remove(requestCode)
    }
}
