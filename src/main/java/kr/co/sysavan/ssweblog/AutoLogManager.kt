package kr.co.sysavan.ssweblog

import android.os.Build
import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.e_2
import app.log.LogFlagLambda
import app.log.WebLogSender
import A0.i_2
import B0.c_2
import kr.co.sysavan.sscore.LogLevel
import kr.co.sysavan.sscore.LogUtil
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SdkConfig
import kr.co.sysavan.sscore.SharedApp
import kr.co.sysavan.sscore.SharedConfig
import r0.b_2
import r0.d_2
import s0.l_2
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 평소 로그가 생성되고 전송되는 조건을 설정한다.
 */
object AutoLogManager : e_2 {
    @JvmField
    val sendIntervalSeconds: Long = TimeUnit.MINUTES.toSeconds(10)
    @JvmField
    var lastTrackedMillis = 0L

    init {
        SdkConfig.libraries.add(LogFlagLambda)
    }

    @JvmStatic
    fun clearTtsPrefs() {
        val pref = WebLogSender.preferences
        pref.edit().apply {
            putLong("tts_last_time", 0L)
            putLong("tts_sum", 0L)
        }.apply()
    }

    @JvmStatic
    fun accumulateTtsTime(flush: Boolean) {
        if (WebLogSender.sendingEnabled) {
            val curTimeMillis = System.currentTimeMillis()
            val pref = WebLogSender.preferences
            var accTime = pref.getLong("tts_sum", 0L)
            // Adds the time since the last start or accumulation to the stored sum, then restarts
            // the measurement so no span is counted twice.
            accTime += curTimeMillis - lastTrackedMillis
            lastTrackedMillis = curTimeMillis
            // Sums of one second or less are neither stored nor sent.
            if (accTime > 1000L) {
                pref.edit().apply {
                    putLong("tts_last_time", curTimeMillis)
                    putLong("tts_sum", accTime)
                    apply()
                }
                // With flush the sum is logged at once; otherwise a send is scheduled
                // sendIntervalSeconds later.
                if (flush) {
                    logTtsAndReset()
                } else {
                    // TTS 전송 work의 제약 조건
                    val contentUriTriggers = d_2()
                    val constraint = b_2(0)
                    constraint.a = 1
                    constraint.f = -1L
                    constraint.g = -1L
                    constraint.h = d_2()
                    constraint.b = false
                    constraint.c = false
                    constraint.a = 2
                    constraint.d = false
                    constraint.e = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        constraint.h = contentUriTriggers
                        constraint.f = -1L
                        constraint.g = -1L
                    }
                    // sendIntervalSeconds 뒤에 실행되도록 work를 예약한다.
                    val workBuilder = h3.b_2(AutoLogTTSWorker::class.java)
                    (workBuilder.r as i_2).j = constraint
                    (workBuilder.s as HashSet<String>).add("ssweblog" + "." + "sendtts")
                    (workBuilder.r as i_2).g_2 = TimeUnit.SECONDS.toMillis(sendIntervalSeconds)
                    // Guards against now plus the delay overflowing a Long; 600000 ms never
                    // reaches it.
                    if (Long.MAX_VALUE - System.currentTimeMillis() <= (workBuilder.r as i_2).g_2) {
                        throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
                    }
                    val instance = l_2.c(SharedApp.getSharedApplication())
                    val uniqueId = "ssweblog" + "." + "sendtts"
                    val workPolicy = 4
                    val listWork = Collections.singletonList(workBuilder.b())
                    s0.f_2(instance, uniqueId, workPolicy, listWork).s()
                    SSLogger.debug(WebLogSender.logger, "reserved TTS Work")
                }
            }
        }
    }

    @JvmStatic
    fun logTtsAndReset() {
        val pref = WebLogSender.preferences
        val accTime = pref.getLong("tts_sum", 0L)
        if (accTime > 0) {

            // Example: 90500 ms gives 90 s; the remainder is dropped.
            val accTimeSeconds = accTime / 1000
            // A sum of 24 hours or more is only warned about, not sent.
            if (accTimeSeconds < TimeUnit.HOURS.toSeconds(24)) {
                SSLogger.info(WebLogSender.logger, "logTTS: ${accTimeSeconds}s")

                WebLogSender.logEventAt("tts", WebLogSender.getCurrentTimestamp(), false, mapOf(Pair("stime", accTimeSeconds)), false)
            } else if (accTimeSeconds >= TimeUnit.HOURS.toSeconds(24)) {
                LogUtil.log(WebLogSender.logger, LogLevel.Warning, "ignored logTTS. time is too large. ${accTimeSeconds}s", null)
            }
        }
        // Cleared whether the sum was logged, dropped or zero, so it is never sent twice.
        clearTtsPrefs()
    }

    override fun a(owner: LifecycleOwner) {
    }

    override fun b(owner: LifecycleOwner) {
    }

    override fun c(owner: LifecycleOwner) {
    }

    override fun e(owner: LifecycleOwner) {
        // 현재까지 얼마나 TTS가 진행됐는지 계산
        accumulateTtsTime(false)
    }

    override fun g(owner: LifecycleOwner) {
    }

    override fun i(owner: LifecycleOwner) {
        if (WebLogSender.loggingEnabled) {
            val pref = WebLogSender.preferences
            // The flag keeps "ubid" to one event per stored preferences.
            if (!pref.getBoolean("sent_ubid", false)) {
                WebLogSender.logEvent("ubid", emptyMap())

                pref.edit { putBoolean("sent_ubid", true) }
            }
        }

        if (WebLogSender.reportingEnabled) {
            val category = synchronized(SharedConfig::class.java) {
                val key = "paid_user".lowercase(Locale.ROOT)
                // With no stored value the category is "free", so pu is "n".
                SharedConfig.lazyPrefs.value.getString(key, "free") ?: ""
            }
            val pu = if ("paid" == category) {
                "y"
            } else {
                "n"
            }

            val lock = WebLogSender.sendLock!!
            // Logs "start_app" at most once per 10 minutes (600000 ms) of lock.startTime.
            if (System.currentTimeMillis() - lock.startTime > 10f * 60f * 1000f) {
                WebLogSender.logEvent("start_app", mapOf(Pair("pu", pu)))
                lock.startTime = System.currentTimeMillis()
            }
        }

        if (WebLogSender.sendingEnabled) {
            val work = l_2.c(SharedApp.getSharedApplication())
            // Uses the same unique name as the work scheduled in accumulateTtsTime.
            work.d.q(c_2(work, "ssweblog" + "." + "sendtts", true))

            lastTrackedMillis = System.currentTimeMillis()
            // 마지막 TTS 기록 후 전송 간격보다 오래 지났으면 pref를 제거한다.
            val pref = WebLogSender.preferences
            val prevTimeMillis = pref.getLong("tts_last_time", 0L)
            // A recent sum is kept, so time after a short gap adds to it.
            if (System.currentTimeMillis() - prevTimeMillis > TimeUnit.SECONDS.toMillis(sendIntervalSeconds)) {
                clearTtsPrefs()
            }
        }
    }
}
