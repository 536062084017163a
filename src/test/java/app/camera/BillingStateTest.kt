/*
 * Checks that the main screen's purchase state follows what the billing client reports. In the
 * first test a Robolectric shadow of BillingClient.Builder makes each build return StoreClient.
 * StoreClient wraps the real client, answers connection setup and the owned-purchases query with
 * one purchase through main-looper posts, and passes other calls to the real client. The app is
 * then expected to store PURCHASED_VERSION, set the purchase flag and collapse the ad strip. The
 * second test uses no shadow, registers a BillingClientLifecycle on the activity by hand, and
 * checks the unpaid state and the ad-free counter on resume. Posted work runs only when a test
 * idles the main looper, so each assertion follows an idle or a waitFor.
 */
package app.camera

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import androidx.preference.PreferenceManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle
import com.ixdedex.handmirror.MainScreenFixture
import com.ixdedex.handmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import store.PurchaseState

/** Purchase state on the main screen: the billing client follows Act_Main (registered as the start job does). */
@RunWith(RobolectricTestRunner::class)
class BillingStateTest {
    /**
     * Read lazily so each test gets the Application Robolectric created for it, not one from an
     * earlier test.
     */
    private val app by lazy { RuntimeEnvironment.getApplication() }
    /**
     * This is the default preferences file, the same one freshApp binds the app's own preference
     * lazies to, so values the app writes are visible here.
     */
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(app) }

    @Before
    fun setUp() {
        // Order matters: prepare clears the app's preferences and sets up GL ES 2 and the camera
        // permission. freshApp then rebinds the process-wide lazies to this test's Application and
        // resets the purchase and ad state.
        MainScreenFixture.prepare()
        freshApp()
    }

    /**
     * The ad strip: its height and child count are how these tests see whether the banner is
     * shown.
     */
    private fun panel(act: android.app.Activity) = act.findViewById<RelativeLayout>(R.id.adContainer)

    /**
     * The StoreBuilder shadow is active only for this test, so only here does the app get
     * StoreClient in place of a client that cannot reach a store.
     */
    @Test
    @Config(shadows = [StoreBuilder::class])
    fun anOwnedPurchaseAnsweredAfterSetupIsSavedAndTheStripLosesItsBanner() {
        // Started with the launcher intent, as a device starts the app; the !! fails the test at
        // once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val act = Robolectric.buildActivity(Act_Main::class.java, launch).setup().get()
        // The setup answer and the purchase answer each arrive in a later main-looper post, so the
        // key appears only after both have run. waitFor gives up after 5000 ms, and the assertion
        // then fails.
        assertTrue(MainScreenFixture.waitFor { prefs.contains("PURCHASED_VERSION") })
        // Runs whatever saving the purchase posted in turn, such as the strip update checked
        // below.
        idle()
        assertTrue(prefs.getBoolean("PURCHASED_VERSION", false))
        assertTrue(PurchaseState.purchased)
        // A height of 20 with no children is the collapsed strip of a paying user.
        assertEquals(20, panel(act).layoutParams.height)
        assertEquals(0, panel(act).childCount)
    }

    @Test
    fun unpaidWhenTheStoreIsUnavailableAndTheStripRefreshesOnEachResume() {
        // No shadow here, so the app's billing client has no store to reach and its setup never
        // reports a purchase.
        val controller = MainScreenFixture.start()
        val act = controller.get()
        idle()
        // The activity is already resumed, so the lifecycle registry brings the new observer up to
        // that state at once; its start-up work runs in the idle that follows.
        act.lifecycle.addObserver(BillingClientLifecycle(app, DispatchFunction(act, 0)))
        idle()
        assertFalse(PurchaseState.purchased)
        // The default of true means this passes only if false was actually stored, not when the
        // key is missing.
        assertFalse(prefs.getBoolean("PURCHASED_VERSION", true))

        // A counter of 3 with a last-decrease time of 0 puts the last decrease far in the past.
        // commit writes synchronously, so the resume below reads these values.
        prefs.edit().putInt("remaining_counter", 3).putLong("decreased_timemillis", 0L).commit()
        controller.pause().resume()
        idle()
        // One pause and resume takes exactly one from the counter, 3 to 2; the -9 default makes a
        // missing key fail visibly.
        assertEquals(2, prefs.getInt("remaining_counter", -9))
    }
}

/**
 * Test-only: the app's BillingClient.Builder hands out [StoreClient] over the real client, so the store answers as a
 * device's does. BillingClientImpl itself cannot be shadowed under Robolectric.
 */
@Implements(BillingClient.Builder::class)
class StoreBuilder {
    /**
     * Robolectric injects the builder being shadowed, carrying whatever listener and settings the
     * app gave it.
     */
    @RealObject
    private lateinit var builder: BillingClient.Builder

    /**
     * The reflector's direct call runs the builder's own build and bypasses this shadow, which
     * would otherwise call itself. The real client is wrapped so that unfaked calls still reach
     * it.
     */
    @Implementation
    fun build(): BillingClient = StoreClient(reflector(BuilderReflector::class.java, builder).build())

    @ForType(BillingClient.Builder::class)
    interface BuilderReflector {
        @Direct
        fun build(): BillingClient
    }
}

/**
 * A store that holds one owned PURCHASED purchase: setup answers OK, and the owned-purchases query answers, each a
 * moment later on the main looper. What the app does not call goes to the real client.
 */
private class StoreClient(private val real: BillingClient) : BillingClient() {
    /**
     * Answers are posted rather than given inline, so the app sees them arrive after its call
     * returns, as with a device's store.
     */
    private val main = Handler(Looper.getMainLooper())
    private var state = ConnectionState.DISCONNECTED

    override fun startConnection(listener: BillingClientStateListener) {
        // The state is CONNECTING at once and becomes CONNECTED inside the post, before the
        // listener runs, so isReady is already true when onBillingSetupFinished is called.
        state = ConnectionState.CONNECTING
        main.post { state = ConnectionState.CONNECTED; listener.onBillingSetupFinished(OK) }
    }
    override fun isReady() = state == ConnectionState.CONNECTED
    override fun getConnectionState() = state
    /**
     * The params are ignored: each query through this overload, whatever product type it asks for,
     * gets the one owned purchase.
     */
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(OK, listOf(purchased())) }
    }
    /**
     * Also ends the real client that StoreBuilder built and wrapped.
     */
    override fun endConnection() { state = ConnectionState.CLOSED; real.endConnection() }

    /**
     * From here on each call passes unchanged to the real client.
     */
    override fun isFeatureSupported(feature: String) = real.isFeatureSupported(feature)
    override fun launchBillingFlow(a: Activity, p: BillingFlowParams) = real.launchBillingFlow(a, p)
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) =
        real.showAlternativeBillingOnlyInformationDialog(a, l)
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) =
        real.showExternalOfferInformationDialog(a, l)
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = real.showInAppMessages(a, p, l)
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = real.acknowledgePurchase(p, l)
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = real.consumeAsync(p, l)
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) =
        real.createAlternativeBillingOnlyReportingDetailsAsync(l)
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = real.createExternalOfferReportingDetailsAsync(l)
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = real.getBillingConfigAsync(p, l)
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = real.isAlternativeBillingOnlyAvailableAsync(l)
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = real.isExternalOfferAvailableAsync(l)
    override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) = real.queryProductDetailsAsync(p, l)
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = real.queryPurchaseHistoryAsync(p, l)
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = real.queryPurchaseHistoryAsync(type, l)
    /**
     * The string-typed overload is not faked, so only the params overload above returns the owned
     * purchase.
     */
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = real.queryPurchasesAsync(type, l)
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = real.querySkuDetailsAsync(p, l)
}
