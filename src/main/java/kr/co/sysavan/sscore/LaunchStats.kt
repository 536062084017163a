/*
 * Records app launch statistics in a preferences DataStore: total and daily launch counts, first
 * and last launch times, and accumulated foreground seconds. additionalInitActionForStatistics
 * wires this up once: a process-lifecycle coroutine runs repeatOnForeground each time the app
 * reaches STARTED, and an exit handler stores the last launch time. repeatOnForeground counts a
 * launch through onAppLaunched only when more than 30 minutes have passed since
 * foregroundSessionTimer was last set. It then waits until cancelled and adds the session length.
 * The exit handler zeroes that timer so the next foreground is counted.
 */
package kr.co.sysavan.sscore

import android.content.Context
import android.text.format.DateUtils
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import java.text.DateFormat
import java.util.Date
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object LaunchStats {
    private val logger = LogUtil.getLogger { }
    private val foregroundSessionTimer = StartTimeMarker(false)

    internal val Context.statsStore: DataStore<Preferences> by preferencesDataStore("SSStatistics")
    /**
     * SharedApp.sharedApplication must be set before first use, and lastLaunchTimeMillis below
     * reads through this during object initialization, so touching LaunchStats at all requires it.
     */
    internal val dataStore = lazy { SharedApp.sharedApplication.statsStore }

    private val totalLaunchCountKey = intPreferencesKey("TOTAL_LAUNCH_COUNT")
    internal val dailyLaunchCountKey = intPreferencesKey("DAILY_LAUNCH_COUNT")
    private val lastLaunchTimeKey = longPreferencesKey("LAST_LAUNCH_TIMEINMILLIS")
    @JvmField internal val totalSessionSecondsKey = longPreferencesKey("TOTAL_SESSION_SECONDS")
    internal val firstLaunchTimeKey = longPreferencesKey("FIRST_LAUNCH_TIMEINMILLIS")

    // 마지막으로 실행된 UTC 밀리세컨드
    private var lastLaunchTimeMillis: Long? = readPreferenceValue<Long>(lastLaunchTimeKey)

    // 저장소에서 값을 동기적으로 읽어온다.
    private fun <T> readPreferenceValue(key: Preferences.Key<T>): T? =
        runBlocking(EmptyCoroutineContext) {
            // Blocks the calling thread until the store emits its first snapshot; yields null when
            // the key is absent.
            dataStore.value.data.first()[key]
        }

    internal suspend fun onAppLaunched() {
        logger.debug("onAppLaunched")
        loadFirstLaunchTime()
        // Re-read here so it picks up the time last saved, by the previous counted launch or the exit
        // handler. The value is therefore the previous time, not this launch.
        lastLaunchTimeMillis = readPreferenceValue<Long>(lastLaunchTimeKey)

        // One edit keeps each counter's read-increment-write together. Example: last launch 23:50
        // yesterday, now 00:10, so isToday is false and the daily count becomes 1 while the total
        // still rises by one.
        dataStore.value.edit { preferences ->
            preferences[totalLaunchCountKey] = (preferences[totalLaunchCountKey] ?: 0) + 1
            // The daily count restarts at 1 with the first counted launch of another day.
            preferences[dailyLaunchCountKey] = if (lastLaunchTimeMillis?.let(DateUtils::isToday) == true) (preferences[dailyLaunchCountKey] ?: 0) + 1 else 1
            // This becomes the previous-launch time read on the next counted launch.
            preferences[lastLaunchTimeKey] = System.currentTimeMillis()
        }
    }

    suspend fun loadFirstLaunchTime(): Long {
        var firstLaunchTime = dataStore.value.data.map { it[firstLaunchTimeKey] }.first() ?: 0L
        // A stored 0 counts as missing. The sspatcher SharedPreferences value is used when
        // present, else the current time, and the choice is persisted so later calls return it
        // unchanged.
        if (firstLaunchTime == 0L) {
            firstLaunchTime = System.currentTimeMillis()

            val defPreferences = SharedApp.sharedApplication.getSharedPreferences("sspatcher", Context.MODE_PRIVATE)
            val ssKeyName = "info_first_launched_time_millis"
            val localStorageInstallTime = defPreferences.getLong(ssKeyName, firstLaunchTime)

            firstLaunchTime = localStorageInstallTime

            dataStore.value.edit { preferences ->
                preferences[firstLaunchTimeKey] = firstLaunchTime
            }
        }
        return firstLaunchTime
    }

    internal suspend fun repeatOnForeground() {
        logger.verbose("repeatOnForeground() start")

        // 포그라운드 세션 타이머 조작 전 체크
        val currentTimeMillis = System.currentTimeMillis()
        val maxSessionTimeMillis = 1800F * 1000
        // Example: a launch counted at 10:00 sets startTime; returning at 10:20 is not counted, at
        // 10:31 it is. After the exit handler sets startTime to 0 the check always passes. The
        // Long difference is compared as a Float.
        if (currentTimeMillis - foregroundSessionTimer.startTime > maxSessionTimeMillis) {
            onAppLaunched()
            foregroundSessionTimer.startTime = System.currentTimeMillis()
        }

        val dateFormat = DateFormat.getInstance()
        // The current time here is only a logging fallback and is not stored.
        val firstLaunchTime = readPreferenceValue<Long>(firstLaunchTimeKey) ?: System.currentTimeMillis()
        logger.verbose("firstLaunchTime : ${dateFormat.format(Date(firstLaunchTime))}")

        val lastLaunchTime = lastLaunchTimeMillis
        val lastLaunchTimeString = lastLaunchTime?.let { dateFormat.format(Date(it)) } ?: "None"
        logger.verbose("lastLaunchTime : $lastLaunchTimeString")

        val totalLaunchCount = readPreferenceValue<Int>(totalLaunchCountKey) ?: 0
        logger.verbose("totalLaunchCount : $totalLaunchCount")

        val todayLaunchCount = readPreferenceValue<Int>(dailyLaunchCountKey) ?: 0
        logger.verbose("dailyLaunchCount : $todayLaunchCount")

        val totalSessionSeconds = readPreferenceValue<Long>(totalSessionSecondsKey) ?: 0L
        logger.verbose("totalSessionSeconds : $totalSessionSeconds")

        // 실행시간 체크 시작
        val newTimer = StartTimeMarker(true)
        // Suspends until repeatOnLifecycle cancels this block when the process drops below
        // STARTED.
        try {
            // 메인 루프 시작
            awaitCancellation()
        } finally {
            // 메인 루프 종료 or 코루틴 취소
            withContext(NonCancellable) {
                // NonCancellable lets the edit run despite the pending cancellation. Integer
                // division truncates: 59,999 ms adds 59 seconds.
                val sessionSeconds = (System.currentTimeMillis() - newTimer.startTime) / 1000
                dataStore.value.edit { preferences ->
                    preferences[totalSessionSecondsKey] =
                        (preferences[totalSessionSecondsKey] ?: 0L) + sessionSeconds
                }
            }
            logger.verbose("repeatOnForeground() end")
        }
    }

    private val initLock = Any()
    private var isInitLockDone = false

    fun additionalInitActionForStatistics() {
        synchronized(initLock) {
            // Repeated calls neither start a second lifecycle collector nor register the exit
            // handler twice.
            if (!isInitLockDone) {
                isInitLockDone = true

                // 앱 시작 횟수 및 사용시간 기록을 위한 앱 라이프 사이클 처리
                ProcessLifecycleOwner.get().also {
                    it.lifecycleScope.launch(Dispatchers.IO) {
                        it.repeatOnLifecycle(Lifecycle.State.STARTED) {
                            repeatOnForeground()
                        }
                    }
                }

                SSCore.addExitAppPreHandler(exitAppHandler)
            }
        }
    }

    /**
     * The Boolean argument is unused; the write blocks the exiting thread until it completes.
     */
    private val exitAppHandler: (Boolean) -> Unit = {
        logger.debug("onAppExit() start")

        runBlocking {
            dataStore.value.edit { preferences ->
                preferences[lastLaunchTimeKey] = System.currentTimeMillis()
            }
        }

        foregroundSessionTimer.startTime = 0
        logger.debug("onAppExit() end")
    }

}
