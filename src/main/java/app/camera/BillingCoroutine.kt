/*
 * Suspends until the billing lifecycle's refresh() call returns.
 */
package app.camera

import com.ixdedex.handmirror.BillingClientLifecycle

suspend fun BillingCoroutine(lifecycle: BillingClientLifecycle) {
    lifecycle.refresh()
}
