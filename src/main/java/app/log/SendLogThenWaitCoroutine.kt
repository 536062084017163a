/*
 * Stores the JSON log as a new database row, then calls sendLogs directly before returning.
 */
package app.log

import kr.co.sysavan.ssweblog.db.LogEntry
import org.json.JSONObject

internal suspend fun sendLogThenWaitCoroutine(log: JSONObject) {
    WebLogSender.logDao.insert(
        LogEntry(
            log.toString(),
            0L
        )
    )

    WebLogSender.sendLogs()
}
