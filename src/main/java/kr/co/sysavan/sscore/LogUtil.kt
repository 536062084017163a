/*
 * Hands out tagged loggers shared through SSLogger's registry and writes their messages to Logcat
 * at or above a threshold level. The threshold comes from the app's debuggable flag on first use
 * and is then cached in SSLogger.level.
 */
package kr.co.sysavan.sscore

import android.content.pm.ApplicationInfo
import android.util.Log

object LogUtil {

    internal fun getLogger(configure: (SSLogger) -> Unit): SSLogger {
        // The tag is the simple name of the class that declares the configuring lambda.
        var name = configure.javaClass.name
        // Example: a lambda class a.b.FooKt$run$1 gives tag Foo, and a.b.Bar$1 gives Bar; a name
        // without $ keeps only its last dotted segment.
        if (name.contains("Kt$")) {
            name = name.substringBefore("Kt$")
        } else if (name.contains("$")) {
            name = name.substringBefore("$")
        }
        val tag = name.substringAfterLast(".")
        val result = synchronized(SSLogger.loggers) { SSLogger.loggers.getOrPut(tag) { SSLogger(tag) } }
        configure(result)
        return result
    }

    @JvmStatic
    internal fun log(logger: SSLogger, logLevel: LogLevel, msg: String, e: Throwable?) {
        val logLevelOrder = logLevel.priority
        // When reading the flag fails, Verbose applies to this call only and the level stays
        // unset, so the next call tries again.
        val defaultLogLevel = SSLogger.level ?: run {
            val result = runCatching {
                if ((SharedApp.sharedApplication.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) LogLevel.Verbose else LogLevel.Warning
            }
            result.onSuccess { SSLogger.level = it }
            result.getOrDefault(LogLevel.Verbose)
        }
        if (logLevelOrder >= defaultLogLevel.priority) {
            val withStackTrace = if (e != null) {
                val stackTrace = Log.getStackTraceString(e)
                (if (stackTrace.isBlank()) msg + "\n" + e else msg + "\n" + stackTrace).trimEnd('\n')
            } else {
                msg
            }
            Log.println(logLevel.value, logger.tag, withStackTrace)
        }
    }

}
