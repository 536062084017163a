/*
 * Suspending callable that assigns its fixed connected flag to NetworkUtils.networkState.
 */
package kr.co.sysavan.sscore

private class UpdateConnectedStateCoroutine(private val connected: Boolean) {
    suspend operator fun invoke() {
        NetworkUtils.networkState.value = connected
    }
}
