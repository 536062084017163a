package app.camera

import android.widget.RelativeLayout
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdView
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.MainScreenFixture
import com.ixdedex.handmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The ad strip on the default screen (320x470 px, density 1): banner panel 51dp + 4dp, strip 20dp. */
@RunWith(RobolectricTestRunner::class)
class AdBannerTest {
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()) }

    @Before
    fun setUp() {
        MainScreenFixture.prepare()
        freshApp()
    }

    private fun store(counter: Int, decreasedAgoMs: Long) = prefs.edit().putInt("remaining_counter", counter)
        .putLong("decreased_timemillis", System.currentTimeMillis() - decreasedAgoMs).commit()

    private fun Act_Main.panel() = findViewById<RelativeLayout>(R.id.adContainer)

    @Test
    fun counterDropsOncePer300sThenTheBannerShows() {
        store(1, 400_000)
        val act = MainScreenFixture.start().get()
        idle()
        // Start: 1 -> 0, and consent initialised ads on the way.
        assertEquals(0, prefs.getInt("remaining_counter", -9))
        assertEquals(0, ConsentManager.remainingCounterFlow.value)
        assertTrue(ConsentManager.initStarted.get())
        assertEquals(20, act.panel().layoutParams.height)
        assertEquals(0, act.panel().childCount)

        // Within the window nothing counts: still the strip.
        act.updateAdBanner()
        assertEquals(20, act.panel().layoutParams.height)

        // Past it the counter would go below 0: the banner panel and its view, -1 never stored.
        store(0, 301_000)
        act.updateAdBanner()
        assertEquals(0, prefs.getInt("remaining_counter", -9))
        assertEquals(55, act.panel().layoutParams.height)
        assertEquals(4, act.panel().paddingTop)
        assertTrue(act.panel().getChildAt(0) is AdView)

        // A clock moved back counts as elapsed: a refilled counter drops and the banner goes.
        store(2, -400_000)
        act.updateAdBanner()
        assertEquals(1, prefs.getInt("remaining_counter", -9))
        assertEquals(20, act.panel().layoutParams.height)
        assertEquals(0, act.panel().childCount)
    }

    @Test
    fun bannerPanelWithoutAdViewUntilConsentInitialisedAds() {
        store(1, 400_000)
        val act = MainScreenFixture.start().get()
        idle()
        ConsentManager.initStarted.set(false)
        store(0, 301_000)
        act.updateAdBanner()
        assertEquals(55, act.panel().layoutParams.height)
        assertEquals(0, act.panel().childCount)
    }
}
