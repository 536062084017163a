package com.ixdedex.handmirror

import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Keeps a billing client connected while its lifecycle owner exists and publishes the owned
 * in-app purchases. [onCreated] runs on ON_CREATE, right after the connection is started.
 */
class BillingClientLifecycle(
    application: Application,
    private val onCreated: (BillingClientLifecycle, LifecycleOwner) -> Any?
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /** Main dispatcher: launchBillingFlow must run on the UI thread. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val purchasesState = MutableStateFlow<List<Purchase>>(emptyList())
    val purchases: StateFlow<List<Purchase>> = purchasesState.asStateFlow()

    // Completed once the first setup result's refresh() has returned, whatever its answer, so
    // waiters read the owned purchases and still go on when billing is unavailable.
    private val ready = CompletableDeferred<Unit>()

    override fun onCreate(owner: LifecycleOwner) {
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
        onCreated(this, owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        billingClient.endConnection()
        scope.cancel()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        scope.launch {
            refresh()
            ready.complete(Unit)
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
    }

    suspend fun awaitReady() {
        ready.await()
    }

    /** Reads the owned in-app purchases; leaves [purchases] as it is when billing is not ready. */
    suspend fun refresh() {
        if (!billingClient.isReady) return
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val result = billingClient.queryPurchasesAsync(params)
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchasesState.value = result.purchasesList
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchasesState.value = purchases
        }
    }

    companion object {
        private const val TAG = "BillingLifecycle"

        /**
         * PLACEHOLDER: the store's product id of the "no ads" purchase is in no file of the
         * project. Replace it with the id registered in the store.
         */
        const val PRODUCT_ID = "placeholder_no_ads_product_id"

        fun isPurchased(purchases: List<Purchase>): Boolean =
            purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
    }
}
