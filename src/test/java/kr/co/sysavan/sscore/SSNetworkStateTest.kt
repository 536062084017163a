package kr.co.sysavan.sscore

import app.log.WebLogSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The connected flag follows the default-network callback while the process is in front, and is logged. */
@RunWith(RobolectricTestRunner::class)
class SSNetworkStateTest {
    @Test
    fun callbackKeepsTheFlagWhileInFrontAndAnOfflineSendKeepsTheEvent() {
        val server = SdkRun.server()
        SdkRun.start(server)
        val level = SSLogger.level
        SSLogger.level = LogLevel.Debug // the app under test is not debuggable: its debug lines are off
        SdkRun.foreground()
        val callbacks = shadowOf(NetworkUtils.getConnectivityManager()).networkCallbacks
        val callback = NetworkUtils.networkCallback!!
        assertTrue(callbacks.contains(callback))
        SdkRun.online()
        assertTrue(NetworkUtils.connectedState.value)
        SdkRun.idle()
        callback.onLost(NetworkUtils.getConnectivityManager().activeNetwork!!)
        assertFalse(NetworkUtils.connectedState.value)
        SdkRun.idle()
        assertEquals(listOf("Network Connected", "Network Disconnected"),
            ShadowLog.getLogsForTag("LoggerConfigurer").map { it.msg }.filter { it.startsWith("Network") }.takeLast(2))
        SSLogger.level = level

        WebLogSender.logEvent("offline_event", emptyMap())
        Thread.sleep(3000) // past the 2 s debounce: the send found the network down
        assertNull(server.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS))
        assertEquals(1, SdkRun.rows().count { it.text.contains("offline_event") })

        SdkRun.background()
        assertNull(NetworkUtils.networkCallback)
        assertFalse(callbacks.contains(callback))
        server.shutdown()
    }
}
