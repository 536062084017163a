/*
 * Named logger whose methods forward to LogUtil.log with a fixed level. The companion holds the
 * tag registry and the cached minimum level that LogUtil fills on first log.
 */
package kr.co.sysavan.sscore

class SSLogger(val tag: String) {

    companion object {

        internal val loggers = LinkedHashMap<String, SSLogger>()
        internal var level: LogLevel? = null
    }

    fun debug(msg: String) = LogUtil.log(this, LogLevel.Debug, msg, null)

    fun info(msg: String) = LogUtil.log(this, LogLevel.Info, msg, null)

    fun verbose(msg: String) = LogUtil.log(this, LogLevel.Verbose, msg, null)

    fun error(msg: String, e: Throwable?) = LogUtil.log(this, LogLevel.Error, msg, e)
}
