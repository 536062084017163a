/*
 * Launches a Play Billing purchase for one product as a chain of suspend extensions on
 * BillingClientLifecycle, all using its billingClient. Product details are queried for the given
 * list, and the async callback is turned into a suspend result with a CompletableDeferred. When
 * the query returns OK, the first returned product is wrapped in ProductDetailsParams and passed
 * to billingClient.launchBillingFlow, whose response is logged. Any other query response ends the
 * chain without launching or logging.
 */
package app.camera

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.ixdedex.handmirror.BillingClientLifecycle
import java.util.ArrayList
import kotlinx.coroutines.CompletableDeferred

internal suspend fun BillingClientLifecycle.launchBillingFlow(products: ArrayList<QueryProductDetailsParams.Product>, activity: FragmentActivity) {
    // Returns once the launch call has returned, not when the purchase finishes.
    namedProductDetailsParams(activity, products)
}

private suspend fun BillingClientLifecycle.namedProductDetailsParams(
    activity: FragmentActivity,
    products: ArrayList<QueryProductDetailsParams.Product>
) {
    val params = QueryProductDetailsParams.newBuilder()
        .setProductList(products)
        .build()
    val productDetailsResult = queryProductDetails(params)
    productDetailsParams(productDetailsResult, activity)
}

private suspend fun BillingClientLifecycle.queryProductDetails(
    params: QueryProductDetailsParams
): ProductDetailsResult {
    val billingClient = this.billingClient
    // Completed once from the billing callback; await suspends the coroutine until then without
    // blocking the thread.
    val deferred = CompletableDeferred<ProductDetailsResult>()
    billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
        deferred.complete(ProductDetailsResult(billingResult, productDetailsList))
    }

    return deferred.await()
}

private suspend fun BillingClientLifecycle.productDetailsParams(
    productDetailsResult: ProductDetailsResult,
    activity: FragmentActivity
) {
    val result = productDetailsResult
    // Any response code other than OK skips the purchase without logging.
    val resultOk = result.billingResult.responseCode == BillingClient.BillingResponseCode.OK
    if (resultOk) {
        val productDetailsList = result.productDetailsList
        // Only the first queried product is offered.
        val productDetails = listOf(
            ProductDetailsParams.newBuilder()
                .setProductDetails(productDetailsList!!.first())
                .build()
        )

        postConfigureProductDetailsParams(productDetails, activity)
    }
}

private suspend fun BillingClientLifecycle.postConfigureProductDetailsParams(
    productDetails: List<ProductDetailsParams>,
    activity: FragmentActivity,
) {
    val flowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetails)
        .build()

    // A not-ready client is only logged; the launch below is still attempted and its response
    // logged.
    if (!billingClient.isReady) {
        Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready")
    }

    // The result only reports whether the purchase screen launched; purchase outcomes arrive
    // through the client's purchases-updated listener.
    val billingResult = billingClient.launchBillingFlow(activity, flowParams)
    val responseCode = billingResult.responseCode
    val debugMessage = billingResult.debugMessage
    Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse $responseCode $debugMessage")
}
