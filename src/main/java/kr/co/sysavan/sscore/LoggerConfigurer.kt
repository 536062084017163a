package kr.co.sysavan.sscore

private object LoggerConfigurer : (Logger) -> Unit {
    /**
     * Fits the (Logger) -> Unit shape; all the work is in configure.
     */
    override fun invoke(logger: Logger) {
        configure(logger)
    }

    private fun configure(logger: Logger) {
        // The logger keeps its default settings.
    }
}
