package app.log

import entity.LogEntry
import org.json.JSONObject

internal suspend fun sendLogCoroutine(jo: JSONObject) {
    WebLogSender.database.value.insert(
        LogEntry(
            jo.toString(),
            0L
        )
    )

    // The entry is stored first, and sendLogs goes through sendDebouncer with 2000 ms.
    Z3.b0_2.a(WebLogSender.sendDebouncer, 2000L) { WebLogSender.sendLogs() }
}
