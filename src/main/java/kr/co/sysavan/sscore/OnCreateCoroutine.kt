package kr.co.sysavan.sscore

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine started from the content provider's onCreate; fetches the SSUDID.
 */
internal suspend fun CoroutineScope.onCreateCoroutine() {
    // Suspends here, so this coroutine ends only after the fetch returns.
    UdidManager.resolveUdid()
}
