package app.camera

import android.widget.RelativeLayout
import androidx.preference.PreferenceManager
import com.ixdedex.handmirror.BillingClientLifecycle
import com.ixdedex.handmirror.MainScreenFixture
import com.ixdedex.handmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import store.PurchaseState

/** Purchase state on the main screen: the billing client follows Act_Main (registered as the start job does). */
@RunWith(RobolectricTestRunner::class)
class BillingStateTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(app) }

    @Before
    fun setUp() {
        MainScreenFixture.prepare()
        freshApp()
    }

    private fun panel(act: android.app.Activity) = act.findViewById<RelativeLayout>(R.id.adContainer)

    @Test
    fun aReportedPurchaseIsSavedWhenBillingIsReadyAndTheStripLosesItsBanner() {
        val act = MainScreenFixture.start().get()
        idle()
        assertEquals(1, panel(act).childCount) // counter 0 and ads initialised: the banner
        val billing = BillingClientLifecycle(app, DispatchFunction(act, 0))
        billing.onPurchasesUpdated(OK, listOf(purchased()))
        act.lifecycle.addObserver(billing)
        idle()
        assertTrue(PurchaseState.purchased)
        assertTrue(prefs.getBoolean("PURCHASED_VERSION", false))
        assertEquals(20, panel(act).layoutParams.height)
        assertEquals(0, panel(act).childCount)
    }

    @Test
    fun unpaidWhenTheStoreIsUnavailableAndTheStripRefreshesOnEachResume() {
        val controller = MainScreenFixture.start()
        val act = controller.get()
        idle()
        act.lifecycle.addObserver(BillingClientLifecycle(app, DispatchFunction(act, 0)))
        idle()
        assertFalse(PurchaseState.purchased)
        assertFalse(prefs.getBoolean("PURCHASED_VERSION", true))

        prefs.edit().putInt("remaining_counter", 3).putLong("decreased_timemillis", 0L).commit()
        controller.pause().resume()
        idle()
        assertEquals(2, prefs.getInt("remaining_counter", -9))
    }
}
