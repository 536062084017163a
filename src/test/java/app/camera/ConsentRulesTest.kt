/*
 * Tests ConsentManager on three points: a consent update starts ad initialisation once and keeps
 * an ad already loaded, a TCF bit string is read by position, and hasAdConsent needs certain
 * purpose and vendor bits. setUp's freshApp binds ConsentManager's preferences to this test's
 * default preferences and clears the init flag and the held ad, so each test starts as a new
 * process would.
 */
package app.camera

import androidx.appcompat.app.AppCompatActivity
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest {
    @Before
    fun setUp() {
        freshApp()
    }

    /** The consent answer comes on the main looper, so the update runs there, as in the app. */
    private fun update(act: AppCompatActivity) {
        // Launched in the activity's scope so it runs on the main dispatcher. The idle then lets
        // the consent answer and the rest of the update run, and the completed job shows the
        // update did not stay suspended.
        val job = act.lifecycleScope.launch { ConsentManager.updateConsentInfo(act) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(job.isCompleted)
    }

    @Test
    fun consentUpdateInitialisesAdsOnceAndPreloadsARewardedAd() {
        val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        update(act)
        assertTrue(ConsentManager.initStarted.get())
        // The preload failed here (no ad service): no ad is held.
        assertNull(ConsentManager.rewardedAdFlow.value)

        // A second update does not initialise again, which would drop the loaded ad.
        val ad = LoadedAd(1)
        // Delivers the ad through the app's own load callback, which is where rewardedAdFlow gets
        // its value.
        RewardAdLoadCallback().onAdLoaded(ad)
        update(act)
        assertSame(ad, ConsentManager.rewardedAdFlow.value)
    }

    @Test
    fun tcfBitsArePositionsFromOne() {
        // Position 1 is the leftmost character: "10" has position 1 set and position 2 clear. A
        // position past the string's end, as 4 in "110", or any position in an empty string reads
        // as false.
        assertTrue(ConsentManager.hasAttribute(1, "10"))
        assertFalse(ConsentManager.hasAttribute(2, "10"))
        assertFalse(ConsentManager.hasAttribute(4, "110"))
        assertFalse(ConsentManager.hasAttribute(1, ""))
    }

    private fun consent(purposes: String, vendor: Boolean, purposeLi: String = "", vendorLi: Boolean = false): Boolean {
        // Only character 755 differs between the two vendor strings, so it is the vendor bit these
        // cases switch.
        val vendorBits = { on: Boolean -> "0".repeat(754) + if (on) "1" else "0" }
        ConsentManager.prefsLazy.value.edit()
            .putString("IABTCF_PurposeConsents", purposes)
            .putString("IABTCF_VendorConsents", vendorBits(vendor))
            .putString("IABTCF_PurposeLegitimateInterests", purposeLi)
            .putString("IABTCF_VendorLegitimateInterests", vendorBits(vendorLi))
            .commit()
        return ConsentManager.hasAdConsent()
    }

    @Test
    fun adConsentNeedsPurposeOneAndPurposes2_7_9_10ByConsentOrLegitimateInterest() {
        assertTrue(consent("1111111111", vendor = true))
        // Purpose 1 comes by consent and purposes 2, 7, 9 and 10 by legitimate interest (the set
        // bits of "0100001011"). This passes only with the vendor's legitimate interest as well,
        // as the last false case shows.
        assertTrue(consent("1000000000", vendor = true, purposeLi = "0100001011", vendorLi = true))
        assertFalse(consent("0111111111", vendor = true))                       // purpose 1 missing
        // All purposes granted both ways still fail without vendor consent.
        assertFalse(consent("1111111111", vendor = false, purposeLi = "1111111111", vendorLi = true))
        assertFalse(consent("1111111101", vendor = true))                       // purpose 9 missing
        assertFalse(consent("1000000000", vendor = true, purposeLi = "0100001011", vendorLi = false))
        assertFalse(consent("", vendor = false))                                // no TCF strings
    }
}
