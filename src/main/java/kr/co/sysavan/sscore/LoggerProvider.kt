/*
 * Builds an SSLogger through LogUtil, passing LoggerConfigurer, which keeps default settings.
 */
package kr.co.sysavan.sscore

private object LoggerProvider : () -> SSLogger {
    override fun invoke(): SSLogger {
        return LogUtil.getLogger(LoggerConfigurer)
    }
}
