/*
 * While the owner is at least STARTED, runs collectNetworkState; dropping below STARTED cancels
 * that block, and starting again reruns it.
 */
package kr.co.sysavan.sscore

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

private class OnCreateLifecycleRepeater(private val owner: LifecycleOwner) {
    suspend operator fun invoke() {
        owner.repeatOnLifecycle(
            Lifecycle.State.STARTED
        ) {
            collectNetworkState()
        }
    }
}
