package kr.co.sysavan.sscore

private object LoggerProvider : () -> Logger {
    override fun invoke(): Logger {
        // Passes LoggerConfigurer, whose configure step leaves the logger's defaults unchanged.
        return Logger.getLogger(LoggerConfigurer)
    }
}
