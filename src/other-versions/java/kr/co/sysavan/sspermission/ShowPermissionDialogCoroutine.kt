/*
 * Can show a non-cancelable permission dialog, then runs the given block with a copy of the
 * request and returns the request's result.
 */
package kr.co.sysavan.sspermission

import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.sscore.SSCore
import kotlin.coroutines.resume

@Suppress("MemberVisibilityCanBePrivate")
internal suspend fun showPermissionDialogCoroutine(
    request: PermissionRequest,
    clearPermissions: Boolean,
    block: @JvmSuppressWildcards suspend (PermissionRequest) -> Unit
): PermissionResult {
    val showDialog =
        SSPermissionManager.isPermissionCheckEnabled() && SSCore.isUnderKoreaLaw()
    if (showDialog) {
        // Suspends until the dialog's callback resumes it; cancelling the coroutine dismisses the
        // dialog.
        suspendCancellableCoroutine<Unit> { continuation ->
            val dlg = PermissionDialog(request) {
                continuation.resume(Unit)
            }
            dlg.setCancelable(false)
            dlg.show()
            continuation.invokeOnCancellation {
                dlg.dismiss()
            }
        }
    }

    val newPermissionRequest = request.copy()
    // With clearPermissions true or no dialog shown, the block gets a request whose permission
    // list is empty.
    if (clearPermissions || !showDialog) {
        newPermissionRequest.permissions.clear()
    }

    block.invoke(newPermissionRequest)

    return request.result.also {
        // After a shown dialog ends in denial, false is passed to setPermissionDialogShown.
        if (showDialog && it.isDenied) {
            SSPermissionManager.setPermissionDialogShown(false)
        }
    }
}
