/*
 * Suspending callable that writes its fixed connected flag into NetworkUtils.networkState.
 */
package kr.co.sysavan.sscore

private class NetworkBroadcastCoroutine(private val connected: Boolean) {
    suspend operator fun invoke() {
        NetworkUtils.networkState.value = connected
    }
}
