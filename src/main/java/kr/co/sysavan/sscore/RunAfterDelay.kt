package kr.co.sysavan.sscore

import kotlinx.coroutines.delay

/**
 * If cancelled during the delay, block never runs; zero or negative delay runs it immediately.
 */
suspend fun runAfterDelay(delayMillis: Long, block: suspend () -> Unit) {

    // suspend 걸린다 (wait 발생)
    delay(delayMillis)

    // WAIT 발생
    block()
}
