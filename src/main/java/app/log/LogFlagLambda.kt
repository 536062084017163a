/*
 * Holds three one-argument functions in one class, with the fixed variant picking the branch: pass
 * a Boolean to the TTS time accumulator, accept a logger unchanged, or format a map entry as
 * key=value.
 */
package app.log

import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.ssweblog.AutoLogManager

internal class LogFlagLambda private constructor(private val variant: Int) : Function1<Any?, Any> {
    /**
     * Each branch casts p1, so an argument of the wrong type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any =
        when (variant) {
            0 -> {
                AutoLogManager.accumulateTtsTime(p1 as Boolean)
                Unit
            }
            // Logger configuration that leaves the defaults as they are
            1 -> { p1 as SSLogger; Unit }
            else -> (p1 as Map.Entry<*, *>).run { (key as String) + "=" + value }
        }

    companion object {
        internal val ttsTimeAccumulator = LogFlagLambda(0)
        internal val loggerConfig = LogFlagLambda(1)
        internal val entryFormatter = LogFlagLambda(2)
    }
}
