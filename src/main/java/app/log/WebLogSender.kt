/*
 * Records app events as JSON objects and uploads stored ones in batches to a log endpoint.
 * logEventAt builds an object from the event name, time and params, then passes it to a send
 * coroutine that either runs on the IO scope or blocks the caller. sendLogs checks connectivity,
 * then loops: it reads up to 20 stored entries, wraps them with device and app fields, posts them
 * as the form field "data", and deletes entries up to the last id read. Any exception while
 * posting or deleting ends the loop, leaving that batch stored for a later call. The version, DAO
 * and preferences come from SettingsInitLambda getters on first use.
 */
package app.log

import kr.co.sysavan.sscore.Debouncer
import kr.co.sysavan.sscore.InitGuard
import kr.co.sysavan.sscore.LogUtil
import kr.co.sysavan.sscore.NetworkUtils
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SharedApp
import kr.co.sysavan.sscore.StartTimeMarker
import kr.co.sysavan.sscore.UdidManager
import kr.co.sysavan.ssweblog.db.LogEntry
import kr.co.sysavan.ssweblog.db.WebLogDao
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.os.Build
import android.content.SharedPreferences
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

object WebLogSender {
    internal val logger = LogUtil.getLogger {}

    var autoLogNruEnabled = true

    var autoLogTtsEnabled = true

    internal val initGuard = InitGuard()

    var logUrl = "https://log-receiver.example/app-logs"

    var autoLogStartAppEnabled = true

    private val appVersion by lazy(SettingsInitLambda.versionNameGetter)
    internal val logDao: WebLogDao by lazy { SettingsInitLambda.logDaoGetter() as WebLogDao }
    val preferences: SharedPreferences by lazy { SettingsInitLambda.prefsGetter() as SharedPreferences }
    /**
     * SupervisorJob keeps one failed launched send from cancelling the scope, so later launches
     * still run; Dispatchers.IO suits the database and network work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val sendDebouncer = Debouncer(scope)



    internal  val startAppLogTime = StartTimeMarker(false)

    /**
     * Stamps the event with the current local time, prints it and sends in the background.
     */
    fun logEvent(event: String, params: Map<String, Any?>) {
        logEventAt(event, getCurrentTimestamp(), true, params, true)
    }

    /**
     * Params are put after "event" and "time", so a param with either key overwrites those fields;
     * a null value leaves its key absent.
     */
    fun logEventAt(event: String, time : String, printLog : Boolean, params: Map<String, Any?>, inBackground : Boolean) {
        try {
            val jsonParam = JSONObject().apply {
                put("event", event)
                put("time", time)
                for ((k, v) in params) {
                    put(k, v)
                }
            }
            jsonParam.run {
                if(printLog)
                    logger.debug("logEvent: [${event}] " + params.entries.joinToString(" , ", ) { entry ->
                        "${entry.key}=${entry.value}"
                    })

                // 백그라운드면 비동기로, 아니면 호출 스레드에서 기다렸다가 추가
                if (inBackground) {
                    scope.launch { sendLogCoroutine(jsonParam) }
                } else {
                    // Blocks the calling thread until the entry is stored and a send has been tried.
                    runBlocking { sendLogThenWaitCoroutine(jsonParam) }
                }
            }
        } catch (e: JSONException) {
            // A value org.json rejects, such as a non-finite double, ends up here, and the event
            // is dropped with only a debug line.
            logger.debug("invalid json : event_id($event)")
        }
    }


    suspend fun sendLogs() {
        // Without a registered network callback there is no tracked state, so connectivity is
        // queried directly.
        val connected = if (NetworkUtils.networkCallback == null) {
            NetworkUtils.isNetworkConnected()
        } else {
            NetworkUtils.connectedState.value
        }
        if(!connected)
            return

        while (true) {
            // 1) 캐시에서 한 번에 20건씩 읽기
            val dao = logDao
            // Deleting up to the last entry's id below requires getLogs to return the oldest
            // entries in ascending id order.
            val cachedEntries: List<LogEntry> = dao.getLogs(20)
            if (cachedEntries.isEmpty()) {
                return // 큐에 더 이상 업로드할 게 없음
            }

            // 2) JSON 페이로드 구성
            val logArr = JSONArray()
            for (entry in cachedEntries) {
                // An entry whose text is not valid JSON is skipped here but still deleted with its
                // batch, because deletion uses cachedEntries.
                runCatching {
                    logArr.put(JSONObject(entry.text))
                }
            }

            val dataJson = JSONObject().apply {
                listOf(
                    "id" to UdidManager.resolveUdid(),
                    "cms_id" to SSCore.cmsIdOrNull,
                    "app_id" to SSCore.storeAppId,
                    "lang" to Locale.getDefault().language.lowercase().let {
                        // should be iso 639-1
                        when (it) {
                            "iw" -> "he"
                            "in" -> "id"
                            else -> it
                        }
                    },
                    "timezone" to (TimeZone.getDefault().rawOffset / 1000).toString(),
                    "os" to "android",
                    "device" to Build.DEVICE,
                    "model" to Build.MODEL,
                    "os_ver" to Build.VERSION.RELEASE.toString(),
                    "app_ver" to appVersion,
                    "country" to Locale.getDefault().country.uppercase().lowercase(),
                    "variant" to SSCore.ssVariant,
                    "log" to logArr,
                ).forEach {
                    // putOpt skips null values, so a missing cms id is left out rather than sent
                    // as null.
                    putOpt(it.first, it.second)
                }
            }

            // 3) HTTP POST
            try {
                // If no entry in the batch parsed, nothing is posted but the batch is still
                // deleted, so the loop moves on.
                if (logArr.length() > 0) {
                    val body = dataJson.toString()
                    val formBody = FormBody.Builder()
                        .add("data", body)
                        .build()

                    val request = Request.Builder()
                        .url(logUrl)
                        .post(formBody)
                        .build()
                    val call = SharedApp.okHttpClient.newCall(request)
                    // Cancelling the coroutine cancels the OkHttp call. An IOException from
                    // onFailure is rethrown here and caught below.
                    // So is one for an error status; the answer is closed either way.
                    suspendCancellableCoroutine<Response> { cont ->
                        cont.invokeOnCancellation {
                            call.cancel()
                        }
                        call.enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                cont.resumeWithException(e)
                            }

                            override fun onResponse(call: Call, response: Response) {
                                cont.resume(response)
                            }
                        })
                    }.use { if (!it.isSuccessful) throw IOException("HTTP ${it.code}") }

                    logger.debug("Sending logs was completed. event count:${logArr.length()}")
                    // The cast holds because only JSONObjects were put into logArr.
                    val sentLogs = Array(logArr.length()) { logArr.get(it) as JSONObject }
                    for (log in sentLogs) {
                        logger.verbose("- $log")
                    }
                }

                // 4) 읽어 온 로그를 큐에서 삭제
                val lastId = cachedEntries.last().id
                // Runs only after a successful post or an empty payload; the while loop then reads
                // the next batch until the store is empty.
                dao.deleteUpTo(lastId)
            } catch (e: Exception) {
                // Returning without deleting keeps the failed batch, so the next call retries it
                // from the start.
                logger.error("", e)
                return
            }
        }
    }


    /**
     * Uses the default time zone and a 24-hour clock; Calendar.MONTH is zero-based, so January (0)
     * is printed as "01".
     */
    internal fun getCurrentTimestamp(): String {
        val cal = Calendar.getInstance()
        return String.format(
            Locale.ROOT,
            "%04d-%02d-%02d %02d:%02d:%02d",
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            cal.get(Calendar.SECOND)
        )
    }

}
