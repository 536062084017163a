package kr.co.sysavan.sscore

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

/**
 * Returns only once the owner reaches DESTROYED.
 */
suspend fun collectNetworkStateWhileStarted(owner: LifecycleOwner) {

    // STARTED 상태일 때만 수집하고, 그 밖에서는 수집을 취소한다
    owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Started fresh each time the owner returns to STARTED.
        collectNetworkState()
    }
}
