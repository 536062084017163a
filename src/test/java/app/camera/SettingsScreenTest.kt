/*
 * Holds helpers shared by the tests in this package, plus the settings-screen tests. freshApp
 * resets the process-wide state a new process would start with, and idle runs due main-looper
 * work. purchased and OK are a ready-made owned purchase and an OK billing result, and LoadedAd is
 * a rewarded ad that pays its reward as soon as it is shown. The tests open Act_Settings, take the
 * SettingsFragment it puts in android.R.id.content, and drive it as a user would, through
 * preference clicks and list dialogs. They then check stored preferences, summaries, the
 * activity's result code and the intents it starts.
 */
package app.camera

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.Act_Settings
import kr.co.sysavan.sscore.SharedApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import store.PurchaseState

/**
 * Robolectric gives each test a new Application, while the app's process-wide lazies keep the
 * first test's preferences: point them at this test's default preferences and reset the
 * process state a new process starts with.
 */
internal fun freshApp(): Application {
    val app = RuntimeEnvironment.getApplication()
    // Points the shared-application holder at this test's Application, so code that reads it does
    // not keep an earlier test's one.
    SharedApp.sharedApplication = app
    val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    for (lazy in listOf(ConsentManager.prefsLazy, SettingsFragment.lazyPrefs, Act_Main.sharedPrefs)) {
        // Writes each lazy's private _value field by reflection, so the lazy yields this test's
        // preferences from then on. Each listed lazy must be an implementation with such a field,
        // or getDeclaredField throws and the test fails in setup.
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, prefs)
    }
    // Cleared so the next consent update initialises ads again, and no ad, ad-free count or
    // purchase carries over from an earlier test.
    ConsentManager.initStarted.set(false)
    ConsentManager.rewardedAd.value = null
    ConsentManager.remainingCounter.value = 0
    PurchaseState.purchased = false
    return app
}

/**
 * Runs the main-looper tasks due at the current clock. It does not move the clock, so delayed
 * posts wait for idleFor.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * An owned purchase built from its JSON and a signature, used both as the fake store's answer and
 * as an onPurchasesUpdated payload.
 */
internal fun purchased(): Purchase =
    Purchase("""{"orderId":"o1","productId":"p","purchaseState":0,"purchaseToken":"t"}""", "sig")

internal val OK: BillingResult =
    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

/** A loaded ad as the ad SDK would hand it to the load callback; showing it earns its reward. */
internal class LoadedAd(private val reward: Int) : RewardedAd() {
    // Kept so a test can fire the dismissal on whatever callback the app installed.
    var callback: FullScreenContentCallback? = null
    override fun getRewardItem(): RewardItem = object : RewardItem { override fun getAmount(): Int = reward }
    override fun getFullScreenContentCallback(): FullScreenContentCallback? = callback
    override fun setFullScreenContentCallback(c: FullScreenContentCallback?) { callback = c }
    // Pays synchronously and shows nothing, so the reward is counted within the click that shows
    // the ad.
    override fun show(activity: Activity, listener: OnUserEarnedRewardListener) = listener.onUserEarnedReward(rewardItem)
}

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()) }

    @Before
    fun setUp() {
        freshApp()
        // Two stored sizes with "1" chosen, so the preview-size list has entries and a current
        // choice.
        prefs.edit().putString("arrpreviewsizes", """[{"w":1280,"h":720},{"w":640,"h":480}]""")
            .putString("PreviewSize2", "1").commit()
    }

    private fun open(): Pair<Act_Settings, SettingsFragment> {
        val act = Robolectric.buildActivity(Act_Settings::class.java).setup().get()
        // Lets posted start-up work finish before the fragment is read; the cast fails the test if
        // the content fragment is anything else.
        idle()
        return act to act.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
    }

    /** As the user does: tap the list item, then the entry in its dialog. */
    private fun choose(fragment: SettingsFragment, key: String, index: Int) {
        fragment.findPreference<ListPreference>(key)!!.performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicking the view that the dialog's own adapter makes for the entry reaches the same
        // item listener as a real tap.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        idle()
    }

    @Test
    fun previewSizeListComesFromStoredSizesAndAChoiceAsksForRestart() {
        val (act, fragment) = open()
        val pref = fragment.previewSizePref
        // Entries read as "width x height" in stored order, and their values are their indices as
        // strings.
        assertEquals(listOf("1280 x 720", "640 x 480"), pref.entries.map { it.toString() })
        assertEquals(listOf("0", "1"), pref.entryValues.map { it.toString() })
        assertEquals("640 x 480", pref.summary)
        // The result stays RESULT_CANCELED until a change that needs a restart; the preview-size
        // choice below sets RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).resultCode)

        choose(fragment, "PreviewSize2", 0)
        assertEquals("0", prefs.getString("PreviewSize2", null))
        assertEquals("1280 x 720", pref.summary)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
    }

    @Test
    fun noStoredPreviewSizesGiveAnEmptyListAndTheScreenStillOpens() {
        prefs.edit().remove("arrpreviewsizes").commit()
        val (_, fragment) = open()
        assertEquals(0, fragment.previewSizePref.entries.size)
        // The stored index "1" matches nothing in an empty list, so no entry is shown, and the
        // screen still opens.
        assertNull(fragment.previewSizePref.entry)
    }

    @Test
    fun backLightSizeIsStoredAndPausePositionAlsoAsksForRestart() {
        val (act, fragment) = open()
        // 50 percent is shown with no stored value, because setUp stores none for this key.
        assertEquals("50 percent", fragment.backLightSizePref.summary)
        choose(fragment, "BackLightSize", 2)
        assertEquals("30", prefs.getString("BackLightSize", null))
        assertEquals("30 percent", fragment.backLightSizePref.summary)
        // A back-light change alone does not ask for a restart; the pause position below does.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).resultCode)

        choose(fragment, "PauseBtnPosition", 1)
        assertEquals("rt", prefs.getString("PauseBtnPosition", null))
        assertEquals("Top right", fragment.pauseBtnPostionPref.summary)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
    }

    @Test
    fun shareSavesTheFlagAndOtherAppsSearchesTheMarket() {
        val (act, fragment) = open()
        fragment.findPreference<Preference>("ShareWithFriends")!!.performClick()
        val chooser = shadowOf(act).nextStartedActivity
        // Sharing goes through a chooser that wraps a plain-text intent whose text is the app's
        // store page address.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://play.google.com/store/apps/details?id="))
        // The flag is saved on the click itself, without waiting for the chooser's result.
        assertTrue(prefs.getBoolean("shared", false))

        fragment.findPreference<Preference>("LookOtherApps")!!.performClick()
        val market = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        // The other-apps item opens a market search for the publisher's apps.
        assertEquals("market://search?q=pub:\"SampleStudio\"", market.data.toString())
    }

    @Test
    fun purchaseItemIsHiddenWhileUnpaidAndShownDisabledOncePurchased() {
        ShadowLog.clear()
        val (_, fragment) = open()
        val buy = fragment.purchasePref
        val watch = fragment.watchADPref
        assertFalse(buy.isVisible)
        assertTrue(watch.isVisible)
        // The default of true means this passes only if false is stored.
        assertFalse(prefs.getBoolean("PURCHASED_VERSION", true))

        // The billing flow itself: the store is not reachable here, so no flow is launched.
        assertTrue(PreferenceClickHandler(fragment, 4).onPreferenceClick(buy))
        idle()
        // The click reached the billing code: it logged that the client is not ready instead of
        // launching a flow.
        assertTrue(ShadowLog.getLogsForTag("BillingLifecycle").any { it.msg.contains("not ready") })

        // Calls the purchases-updated listener directly, as the store would after a purchase.
        fragment.billingClientLifecycle.onPurchasesUpdated(OK, listOf(purchased()))
        idle()
        assertTrue(PurchaseState.purchased)
        assertTrue(prefs.getBoolean("PURCHASED_VERSION", false))
        assertTrue(buy.isVisible)
        // Once purchased, the buy item stays visible but disabled, and the watch-ad item is
        // hidden.
        assertFalse(buy.isEnabled)
        assertEquals("Purchased: no ads", buy.title)
        assertFalse(watch.isVisible)
    }

    @Test
    fun watchAdShowsTheLoadedAdAndItsRewardFillsTheCounter() {
        prefs.edit().putInt("remaining_counter", 2).commit()
        // Both the stored counter and the in-memory one are set, since freshApp resets the
        // in-memory one to 0.
        ConsentManager.remainingCounter.value = 2
        val ad = LoadedAd(3)
        // Loaded before the screen opens, so the watch-ad item is built with the ad present.
        RewardAdLoadCallback().onAdLoaded(ad)
        val (_, fragment) = open()
        val watch = fragment.watchADPref
        assertEquals("Watch an ad: +3 ad-free", watch.title)
        assertEquals("Ad-free left: 2", watch.summary)
        assertTrue(watch.isEnabled)

        watch.performClick()
        idle()
        assertTrue(ad.callback is AdCallback)
        // LoadedAd pays its 3 during the click, so 2 + 3 = 5 is stored and shown.
        assertEquals(5, prefs.getInt("remaining_counter", 0))
        assertEquals("Ad-free left: 5", watch.summary)

        // Dismissed: the shown ad is spent and the next load fails here, so the item disables.
        ad.callback!!.onAdDismissedFullScreenContent()
        idle()
        // The item's enabled state follows the held ad, which is now gone.
        assertNull(ConsentManager.rewardedAdFlow.value)
        assertFalse(watch.isEnabled)
    }

    @Test
    fun noAdLoadedLeavesWatchAdDisabledAndPrivacyHiddenWithoutConsentObtained() {
        val (_, fragment) = open()
        // With no ad held, the reward reads as 0 and the item is disabled.
        assertEquals("Watch an ad: +0 ad-free", fragment.watchADPref.title)
        assertFalse(fragment.watchADPref.isEnabled)
        // Privacy options stay hidden because consent has not been obtained in this test's
        // process.
        assertFalse(fragment.privacySettingsPref.isVisible)
        // Its handler opens the privacy options form (none exists here).
        assertTrue(PreferenceClickHandler(fragment, 1).onPreferenceClick(fragment.privacySettingsPref))
    }
}
