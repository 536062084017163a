package app.log

import entity.LogEntry
import org.json.JSONObject

internal suspend fun sendLogThenWaitCoroutine(jo: JSONObject) {
    WebLogSender.database.value.insert(
        LogEntry(
            jo.toString(),
            0L
        )
    )

    // This calls sendLogs directly and suspends until it returns, with no sendDebouncer.
    WebLogSender.sendLogs()
}
