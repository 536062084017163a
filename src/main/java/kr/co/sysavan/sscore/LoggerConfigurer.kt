package kr.co.sysavan.sscore

internal object LoggerConfigurer : (SSLogger) -> Unit {
    /**
     * Fits the (Logger) -> Unit shape; all the work is in configure.
     */
    override fun invoke(logger: SSLogger) {
        configure(logger)
    }

    private fun configure(logger: SSLogger) {
        // The logger keeps its default settings.
    }
}
