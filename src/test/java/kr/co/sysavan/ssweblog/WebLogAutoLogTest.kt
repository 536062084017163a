package kr.co.sysavan.ssweblog

import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.log.WebLogSender
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kr.co.sysavan.sscore.SdkRun
import kr.co.sysavan.sscore.SharedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The automatic events, driven by the process going to front and back. */
@RunWith(RobolectricTestRunner::class)
class WebLogAutoLogTest {
    private val server = SdkRun.server()
    private val prefs get() = WebLogSender.preferences
    private val work get() = WorkManager.getInstance(SharedApp.sharedApplication)

    private fun ttsWork() = work.getWorkInfosForUniqueWork("ssweblog.sendtts").get().map { it.state }
    /** The events of the next POST, once its rows are deleted (a new event during a send cancels it). */
    private fun posted() = SdkRun.events(SdkRun.posted(server)).also { SdkRun.waitFor { SdkRun.rows().isEmpty() } }
    private fun names() = posted().map { it.getString("event") }
    private fun returnToFront() { SdkRun.background(); SdkRun.foreground(); SdkRun.online() }

    /** The ssweblog.sendtts work, run the way WorkManager runs it once its delay is over. */
    private fun runTtsWork() {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, listOf("ssweblog.sendtts"), WorkerParameters.RuntimeExtras(),
            0, executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> SettableFuture.create() }, ForegroundUpdater { _, _, _ -> SettableFuture.create() })
        SdkRun.io { AutoLogTTSWorker(SharedApp.sharedApplication, params).doWork() }
    }

    @Before
    fun setUp() {
        SdkRun.start(server)
        // ubid already sent and start_app just sent: only the tts tests' own events are posted
        prefs.edit().putBoolean("sent_ubid", true).commit()
        WebLogSender.startAppLogTime.startTime = System.currentTimeMillis()
    }

    @After
    fun tearDown() { SdkRun.background(); server.shutdown() }

    @Test
    fun ubidIsSentOnceAndStartAppAtMostOnceIn10Minutes() {
        prefs.edit().clear().commit()
        WebLogSender.startAppLogTime.startTime = 0
        SdkRun.foreground()
        SdkRun.online()
        val first = posted().associateBy { it.getString("event") }
        assertEquals(setOf("ubid", "start_app"), first.keys)
        assertEquals("n", first.getValue("start_app").getString("pu"))

        returnToFront()
        WebLogSender.logEvent("marker", emptyMap())
        assertEquals(listOf("marker"), names())

        WebLogSender.startAppLogTime.startTime -= TimeUnit.MINUTES.toMillis(11)
        returnToFront()
        assertEquals(listOf("start_app"), names())
    }

    @Test
    fun timeInFrontIsSummedOnStopAndSentByTheWorkWhichAReturnCancels() {
        SdkRun.foreground()
        AutoLogManager.lastTrackedMillis = System.currentTimeMillis() - 5000
        SdkRun.background()
        assertTrue(prefs.getLong("tts_sum", 0) in 5000L..5999L)
        assertEquals(WorkInfo.State.ENQUEUED, ttsWork().last())

        SdkRun.foreground() // back within 10 minutes: the send is cancelled, the sum kept
        SdkRun.waitFor { WorkInfo.State.ENQUEUED !in ttsWork() }
        AutoLogManager.lastTrackedMillis = System.currentTimeMillis() - 5000
        SdkRun.background()
        assertEquals(WorkInfo.State.ENQUEUED, ttsWork().last())

        runTtsWork()
        val tts = SdkRun.events(SdkRun.posted(server)).single()
        assertEquals("tts", tts.getString("event"))
        assertEquals(10, tts.getInt("stime"))
        assertEquals(0L, prefs.getLong("tts_sum", -1))
    }

    @Test
    fun ttsThresholds() {
        SdkRun.foreground()
        SdkRun.background() // under a second in front: nothing stored, nothing scheduled
        assertEquals(0L, prefs.getLong("tts_sum", 0))
        assertFalse(WorkInfo.State.ENQUEUED in ttsWork())

        prefs.edit().putLong("tts_sum", TimeUnit.HOURS.toMillis(24)).commit()
        runTtsWork() // a sum of 24 h or more is dropped, not sent
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        assertEquals(0L, prefs.getLong("tts_sum", -1))

        prefs.edit().putLong("tts_sum", 5000).putLong("tts_last_time", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11)).commit()
        SdkRun.foreground() // the last sum is older than the 10-minute send interval: dropped
        assertEquals(0L, prefs.getLong("tts_sum", -1))
    }
}
