package kr.co.sysavan.sscore

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs a block only on the first call, on the caller's thread; later calls do nothing.
 */
class InitGuard {
    private val done = AtomicBoolean(false)

    fun runOnce(block: () -> Any?) {
        if (done.compareAndSet(false, true)) {
            block()
        }
    }
}
