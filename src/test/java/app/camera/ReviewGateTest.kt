/*
 * Drives Act_Main.requestInAppReview under chosen daily launch counts, last-reviewed counts and
 * foreground states, and detects a review request by a log line from the review library. Each
 * round writes the launch count to LaunchStats' data store and the last-reviewed count to
 * preferences. It then makes the activity current and sets the process lifecycle state. Finally it
 * advances the main looper 9 s, with no request expected yet, and 1 s more before looking for one.
 * Five rounds run in order against the same activity.
 */
package app.camera

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.MainScreenFixture
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kr.co.sysavan.sscore.ActivityTracker
import kr.co.sysavan.sscore.LaunchStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper

/**
 * The in-app review 10 s after start. The review library reports each request under "PlayCore";
 * here it then fails (no store app), which the app swallows, so nothing is written.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewGateTest {
    @Test
    fun reviewIsRequestedOnlyInFrontWithFiveDailyLaunchesAndTheLastReviewedRule() {
        MainScreenFixture.prepare()
        freshApp()
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        val act = MainScreenFixture.start().get()
        idle()

        fun requested(dailyLaunches: Int, lastReviewed: Int, front: Boolean = true): Boolean {
            // runBlocking finishes the data-store write before the request is launched, so the
            // request reads this round's count.
            runBlocking { LaunchStats.dataStore.value.edit { it[LaunchStats.dailyLaunchCountKey] = dailyLaunches } }
            prefs.edit().putInt("LAST_REVIEWED_DLC", lastReviewed).commit()
            // The host's state: the app in front (or not) with this activity current.
            ActivityTracker.mutableCurrentActivity.value = WeakReference(act)
            // Set inside the activity's main-thread scope because a LifecycleRegistry accepts
            // state changes only on the main thread.
            act.lifecycleScope.launch {
                (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState =
                    if (front) Lifecycle.State.RESUMED else Lifecycle.State.CREATED
                // Cleared each round so only this round's request is counted.
                ShadowLog.clear()
                with(Act_Main) { act.requestInAppReview() }
            }
            shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS)
            // No request may come before 10 s: none has been logged after 9.
            assertFalse(ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("requestInAppReview") })
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            idle()
            return ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("requestInAppReview") }
        }

        assertFalse(requested(4, 0))
        assertFalse(requested(5, 0, front = false))
        // 7 launches with 49 last reviewed is refused, while 7 with 50 below passes; 5 with 0
        // passes only in front.
        assertFalse(requested(7, 49))
        assertTrue(requested(5, 0))
        assertTrue(requested(7, 50))
        // The request failed here: the count is not stored.
        assertEquals(50, prefs.getInt("LAST_REVIEWED_DLC", 0))
    }
}
