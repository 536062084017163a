/*
 * Computes current connectivity, stores it in NetworkUtils.networkState, then registers the
 * NetworkUtils lifecycle observer with the process lifecycle.
 */
package kr.co.sysavan.sscore

import androidx.lifecycle.ProcessLifecycleOwner

private object NetworkStateUpdater : () -> Unit {
    override fun invoke() {
        updateState()
    }

    private fun updateState() {
        NetworkUtils.networkState.value = if (!NetworkUtils.isApi24OrAbove) {
            NetworkUtils.isNetworkConnected()
        } else {
            // A missing active network or null capabilities yields false, meaning disconnected.
            NetworkUtils.getConnectivityManager().getNetworkCapabilities(
                NetworkUtils.getConnectivityManager().activeNetwork
            )?.let(NetworkUtils::hasInternetCapability) ?: false
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(NetworkUtils.lifecycleObserver)
    }
}
