/*
 * Tests the path from `logEvent` through the Room table to a POST and the deletion of sent rows. A
 * `MockWebServer` per test receives the POSTs, and `answer` fixes the response it gives to every
 * request. The first test checks the form body, the shared header fields and that the connection
 * goes back to the pool. The second fills the table directly and checks that failed sends keep
 * every row and that sends go in batches of 20.
 */
package kr.co.sysavan.ssweblog

import app.log.WebLogSender
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SdkRun
import kr.co.sysavan.sscore.SharedApp
import kr.co.sysavan.sscore.UdidManager
import kr.co.sysavan.ssweblog.db.LogEntry
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** logEvent -> Room table -> debounced POST of the form field "data" -> sent rows deleted. */
@RunWith(RobolectricTestRunner::class)
class WebLogSenderTest {
    private val server = SdkRun.server()

    @Before
    fun setUp() = SdkRun.start(server)

    @After
    fun tearDown() = server.shutdown()

    /**
     * Replaces the server's queue: every request gets this same response.
     */
    private fun answer(response: MockResponse) {
        server.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = response }
    }

    @Test
    fun threeEventsArePostedAsOneFormAndTheirRowsDeleted() {
        // Emptying the pool first means the idle count at the end reflects only this POST's
        // connection.
        SharedApp.okHttpClient.connectionPool.evictAll()
        answer(MockResponse().setBody("ok"))
        WebLogSender.logEvent("first", mapOf("n" to 1))
        WebLogSender.logEvent("second", mapOf("s" to "x"))
        WebLogSender.logEvent("third", emptyMap())
        // The three events arrive in one request within 5 s, after the debounce.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"))
        // The body is "data=" followed by the URL-encoded JSON object.
        val data = JSONObject(URLDecoder.decode(request.body.readUtf8().removePrefix("data="), "UTF-8"))
        val events = SdkRun.events(data).associateBy { it.getString("event") }
        assertEquals(setOf("first", "second", "third"), events.keys)
        assertEquals(1, events.getValue("first").getInt("n"))
        assertEquals("x", events.getValue("second").getString("s"))
        assertTrue(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d").matches(events.getValue("third").getString("time")))
        assertTrue(UdidManager.isUdidValid(data.getString("id")))
        assertEquals(SSCore.storeAppId, data.getString("app_id"))
        assertEquals("android", data.getString("os"))
        assertEquals(SSCore.ssVariant, data.getString("variant"))
        SdkRun.waitFor { SdkRun.rows().isEmpty() }
        // One idle connection means the response was consumed and closed, so the connection
        // returned to the pool.
        assertEquals(1, SharedApp.okHttpClient.connectionPool.idleConnectionCount()) // the answer was closed
    }

    @Test
    fun aFailedPostKeepsTheRowsAndTheNextSendGoesInBatchesOf20() {
        SdkRun.io {
            // 22 valid rows plus one row that is not JSON: 23 rows in all.
            repeat(22) { WebLogSender.logDao.insert(LogEntry("{\"event\":\"e$it\"}", 0L)) }
            WebLogSender.logDao.insert(LogEntry("not json", 0L))
        }
        // A server started and then shut down gives a URL with no listener, so the connection
        // fails.
        WebLogSender.logUrl = SdkRun.url(SdkRun.server().apply { shutdown() }) // nothing listens there
        SdkRun.io { WebLogSender.sendLogs() }
        assertEquals(23, SdkRun.rows().size)

        WebLogSender.logUrl = SdkRun.url(server)
        answer(MockResponse().setResponseCode(500))
        SdkRun.io { WebLogSender.sendLogs() }
        // Only the first batch of 20 is posted, and the 500 keeps all 23 rows.
        assertEquals(20, SdkRun.events(SdkRun.posted(server)).size)
        assertEquals(23, SdkRun.rows().size) // an error status is a failed send too

        answer(MockResponse())
        SdkRun.io { WebLogSender.sendLogs() }
        // With a success, one `sendLogs` call goes on to a second POST. That batch holds the last
        // three rows, of which only e20 and e21 come back as events.
        assertEquals(20, SdkRun.events(SdkRun.posted(server)).size)
        assertEquals(listOf("e20", "e21"), SdkRun.events(SdkRun.posted(server)).map { it.getString("event") })
        assertTrue(SdkRun.rows().isEmpty()) // the row that is not JSON went with its batch
    }
}
