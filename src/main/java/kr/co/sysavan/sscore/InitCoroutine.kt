/*
 * Runs UdidSyncer on the IO dispatcher with UdidManager as receiver and suspends until it
 * finishes.
 */
package kr.co.sysavan.sscore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun initCoroutine() {
    UdidManager.run {
        withContext(Dispatchers.IO) {
            UdidSyncer()()
        }
    }
}
