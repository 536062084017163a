/*
 * Measures the time between each onStart and onStop, keeps the running total in
 * WebLogSender.preferences under "tts_sum" and "tts_last_time", and sends it as a "tts" event.
 * onStart cancels any pending send, resets lastTrackedMillis and discards a stale total. onStop
 * adds the elapsed time and queues AutoLogTTSWorker to run after sendIntervalSeconds, and that
 * worker calls logTtsAndReset. onStart also sends a one-time "ubid" event and a throttled
 * "start_app" event, each behind its own enable flag.
 */
package kr.co.sysavan.ssweblog

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.log.LogFlagLambda
import app.log.WebLogSender
import kr.co.sysavan.sscore.LogLevel
import kr.co.sysavan.sscore.LogUtil
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SharedApp
import kr.co.sysavan.sscore.SharedConfig
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 평소 로그가 생성되고 전송되는 조건을 설정한다.
 */
object AutoLogManager : DefaultLifecycleObserver {
    /**
     * 600 seconds, used both as the work delay and as the age after which onStart discards a saved
     * total.
     */
    @JvmField
    val sendIntervalSeconds: Long = TimeUnit.MINUTES.toSeconds(10)
    /**
     * Start of the interval not yet added to "tts_sum"; stays 0 until onStart runs.
     */
    @JvmField
    var lastTrackedMillis = 0L

    /**
     * Object initialization runs on first access, so the exit hook is registered then.
     */
    init {
        SSCore.addExitAppPreHandler { LogFlagLambda.ttsTimeAccumulator(it) }
    }

    @JvmStatic
    fun clearTtsPrefs() {
        // Zeroes both keys instead of removing them; apply() writes asynchronously.
        val pref = WebLogSender.preferences
        pref.edit().apply {
            putLong("tts_last_time", 0L)
            putLong("tts_sum", 0L)
        }.apply()
    }

    @JvmStatic
    fun accumulateTtsTime(flush: Boolean) {
        if (WebLogSender.autoLogTtsEnabled) {
            val curTimeMillis = System.currentTimeMillis()
            val pref = WebLogSender.preferences
            var accTime = pref.getLong("tts_sum", 0L)
            // Example: saved 4000 ms, last tracked 10000, now 13000 gives 7000 ms.
            accTime += curTimeMillis - lastTrackedMillis
            lastTrackedMillis = curTimeMillis
            // A total of 1000 ms or less is neither saved nor scheduled, yet lastTrackedMillis has
            // already moved on, so that interval is not kept.
            if (accTime > 1000L) {
                pref.edit().apply {
                    putLong("tts_last_time", curTimeMillis)
                    putLong("tts_sum", accTime)
                    apply()
                }
                if (flush) {
                    logTtsAndReset()
                } else {
                    // TTS 전송 work의 제약 조건
                    val constraint = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    // sendIntervalSeconds 뒤에 실행되도록 work를 예약한다.
                    val workBuilder = OneTimeWorkRequestBuilder<AutoLogTTSWorker>().setConstraints(constraint)
                        .addTag("ssweblog" + "." + "sendtts").setInitialDelay(sendIntervalSeconds, TimeUnit.SECONDS)
                    val instance = WorkManager.getInstance(SharedApp.sharedApplication)
                    val uniqueId = "ssweblog" + "." + "sendtts"
                    // APPEND_OR_REPLACE chains the request after any pending one with this name,
                    // or starts a new chain if the prior one failed or was cancelled; onStart
                    // cancels by the same name.
                    instance.enqueueUniqueWork(uniqueId, ExistingWorkPolicy.APPEND_OR_REPLACE, workBuilder.build())
                    WebLogSender.logger.debug("reserved TTS Work")
                }
            }
        }
    }

    @JvmStatic
    fun logTtsAndReset() {
        val pref = WebLogSender.preferences
        val accTime = pref.getLong("tts_sum", 0L)
        if (accTime > 0) {

            // Whole seconds, e.g. 65432 ms gives 65 s; totals of 86400 s or more are only warned
            // about.
            val accTimeSeconds = accTime / 1000
            if (accTimeSeconds < TimeUnit.HOURS.toSeconds(24)) {
                WebLogSender.logger.info("logTTS: ${accTimeSeconds}s")

                WebLogSender.logEventAt("tts", WebLogSender.getCurrentTimestamp(), false, mapOf(Pair("stime", accTimeSeconds)), false)
            } else if (accTimeSeconds >= TimeUnit.HOURS.toSeconds(24)) {
                LogUtil.log(WebLogSender.logger, LogLevel.Warning, "ignored logTTS. time is too large. ${accTimeSeconds}s", null)
            }
        }
        // Runs whether or not an event was sent, so a later worker run finds 0 and logs nothing.
        clearTtsPrefs()
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
        // 현재까지 얼마나 TTS가 진행됐는지 계산
        accumulateTtsTime(false)
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
        if (WebLogSender.autoLogNruEnabled) {
            val pref = WebLogSender.preferences
            if (!pref.getBoolean("sent_ubid", false)) {
                WebLogSender.logEvent("ubid", emptyMap())

                // Set only after logEvent returns, so "ubid" is sent once per preferences store.
                pref.edit { putBoolean("sent_ubid", true) }
            }
        }

        if (WebLogSender.autoLogStartAppEnabled) {
            // A missing "paid_user" key yields "free", so only the exact value "paid" maps to "y".
            val category = synchronized(SharedConfig::class.java) {
                val key = "paid_user".lowercase(Locale.ROOT)
                (SharedConfig.appPropertyPrefs.value as SharedPreferences).getString(key, "free") ?: ""
            }
            val pu = if ("paid" == category) {
                "y"
            } else {
                "n"
            }

            // Logs "start_app" at most once per 10 minutes (600000 ms) since the last one.
            if (System.currentTimeMillis() - WebLogSender.startAppLogTime.startTime > 10f * 60f * 1000f) {
                WebLogSender.logEvent("start_app", mapOf(Pair("pu", pu)))
                WebLogSender.startAppLogTime.startTime = System.currentTimeMillis()
            }
        }

        if (WebLogSender.autoLogTtsEnabled) {
            val work = WorkManager.getInstance(SharedApp.sharedApplication)
            // A pending send is dropped while started; the saved total stays and grows on the next
            // onStop.
            work.cancelUniqueWork("ssweblog" + "." + "sendtts")

            lastTrackedMillis = System.currentTimeMillis()
            // 마지막 TTS 기록 후 전송 간격보다 오래 지났으면 pref를 제거한다.
            val pref = WebLogSender.preferences
            val prevTimeMillis = pref.getLong("tts_last_time", 0L)
            // A total saved more than 600 s ago, or never saved (0), is discarded; one saved 5
            // minutes ago is kept.
            if (System.currentTimeMillis() - prevTimeMillis > TimeUnit.SECONDS.toMillis(sendIntervalSeconds)) {
                clearTtsPrefs()
            }
        }
    }
}
