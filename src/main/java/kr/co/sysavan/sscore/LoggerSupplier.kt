package kr.co.sysavan.sscore

/**
 * Logger used by the inter-process data provider.
 */
internal object LoggerSupplier {
    /**
     * Created once, on first access of this object, then shared.
     */
    val instance: SSLogger = LogUtil.getLogger { }
}
