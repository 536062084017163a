/*
 * Stores the JSON log as a new database row, then hands sendLogs to debounce with the shared
 * sendDebouncer and a 2000 ms delay.
 */
package app.log

import kr.co.sysavan.sscore.debounce
import kr.co.sysavan.ssweblog.db.LogEntry
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONObject

internal suspend fun sendLogCoroutine(log: JSONObject) {
    WebLogSender.logDao.insert(
        LogEntry(
            log.toString(),
            0L
        )
    )

    debounce(WebLogSender.sendDebouncer, EmptyCoroutineContext, 2000L) { WebLogSender.sendLogs() }
}
