package kr.co.sysavan.sscore

import android.os.SystemClock
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Launch statistics in the "SSStatistics" DataStore, driven by the process lifecycle. */
@RunWith(RobolectricTestRunner::class)
class LaunchStatsTest {
    private val total = intPreferencesKey("TOTAL_LAUNCH_COUNT")
    private val session = longPreferencesKey("TOTAL_SESSION_SECONDS")
    private val lastLaunch = longPreferencesKey("LAST_LAUNCH_TIMEINMILLIS")

    /** The start of the 30-minute launch window (private to LaunchStats; set here instead of waiting). */
    private val window by lazy {
        LaunchStats::class.java.getDeclaredField("foregroundSessionTimer").apply { isAccessible = true }
            .get(LaunchStats) as StartTimeMarker
    }

    @Before
    fun setUp() {
        SdkRun.start()
        SdkRun.io { LaunchStats.dataStore.value.edit { it.clear() } }
        window.startTime = 0
        // Android code (DateUtils.isToday) reads Robolectric's clock, which does not start at today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /**
     * One foreground period of 3 s. The session is timed from the end of the launch check, so at least 1 s is
     * added when the process stops: that write shows the whole period has run.
     */
    private fun session() {
        val before = SdkRun.stat(session) as Long? ?: 0L
        SdkRun.foreground()
        Thread.sleep(3000)
        SdkRun.background()
        SdkRun.waitFor { (SdkRun.stat(session) as Long? ?: 0L) >= before + 1 }
    }

    @Test
    fun foregroundCountsALaunchKeepsFirstLaunchTimeAndStopAddsSessionSeconds() {
        SharedApp.sharedApplication.getSharedPreferences("sspatcher", 0).edit()
            .putLong("info_first_launched_time_millis", 1234L).commit()
        session()
        assertEquals(1, SdkRun.stat(total))
        assertEquals(1, SdkRun.stat(LaunchStats.dailyLaunchCountKey))
        assertEquals(1234L, SdkRun.stat(LaunchStats.firstLaunchTimeKey))
        assertTrue(SdkRun.stat(session) as Long in 1L..3L)
    }

    @Test
    fun aLaunchCountsOnlyAfter30MinutesAndTheDailyCountRestartsOnAnotherDay() {
        session()
        session() // back in front within 30 minutes: the same launch
        assertEquals(1, SdkRun.stat(total))

        window.startTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31)
        session()
        assertEquals(2, SdkRun.stat(total))
        assertEquals(2, SdkRun.stat(LaunchStats.dailyLaunchCountKey))

        SdkRun.io { LaunchStats.dataStore.value.edit { it[lastLaunch] = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) } }
        window.startTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31)
        session()
        assertEquals(3, SdkRun.stat(total))
        assertEquals(1, SdkRun.stat(LaunchStats.dailyLaunchCountKey))
    }
}
