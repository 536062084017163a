package kr.co.sysavan.sscore

import androidx.lifecycle.ProcessLifecycleOwner

private object NetworkStateUpdater : () -> Unit {
    override fun invoke() {
        updateState()
    }

    private fun updateState() {
        // The legacy check decides the state unless network capabilities are in use.
        SSNetworkState.connectedState.value = if (!SSNetworkState.usesNetworkCapabilities) {
            SSNetworkState.isConnectedLegacy()
        } else {
            SSNetworkState.isConnectedOn(
                SSNetworkState.connectivityManager.activeNetwork
            )
        }
        // The observer is registered only after the first state has been stored.
        ProcessLifecycleOwner.get().lifecycle.addObserver(SSNetworkState.ProcessLifecycleObserver)
    }
}
