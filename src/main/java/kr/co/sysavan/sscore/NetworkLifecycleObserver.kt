/*
 * onCreate starts the collection, onStart registers one callback and onStop unregisters it.
 * NetworkUtils.networkCallback is the shared state that tells whether a callback is registered.
 */
package kr.co.sysavan.sscore

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * While the process is started (API 24+), a default-network callback keeps NetworkUtils.networkState current;
 * each state is logged while started.
 */
class NetworkLifecycleObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        // Launched once per owner; lifecycleScope cancels it when the owner is destroyed.
        owner.lifecycleScope.launch { collectNetworkStateWhileStarted(owner) }
    }

    override fun onStart(owner: LifecycleOwner) {
        // The null check stops a second onStart from registering a second callback; below API 24
        // this class never updates networkState.
        if (NetworkUtils.isApi24OrAbove && NetworkUtils.networkCallback == null) {
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                    // The flag is recomputed from the capabilities on every change; onLost always
                    // forces it to false.
                    NetworkUtils.networkState.value = NetworkUtils.hasInternetCapability(caps)
                }

                override fun onLost(network: Network) {
                    NetworkUtils.networkState.value = false
                }
            }
            NetworkUtils.getConnectivityManager().registerDefaultNetworkCallback(callback)
            NetworkUtils.networkCallback = callback
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // Clearing the field lets the next onStart register a fresh callback.
        NetworkUtils.networkCallback?.let { NetworkUtils.getConnectivityManager().unregisterNetworkCallback(it) }
        NetworkUtils.networkCallback = null
    }
}
