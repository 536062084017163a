/*
 * Reacts to flow emissions according to kind, with target cast to the type that kind needs. Kind 0
 * keeps a Preference enabled only while a rewarded ad is loaded. Kind 1 asks the SettingsFragment
 * to refresh its purchase state.
 */
package app.camera

import androidx.preference.Preference
import kotlinx.coroutines.flow.FlowCollector

class StateCollector(val target: Any, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val pref = target as Preference
                val rewardedAd = ConsentManager.rewardedAdFlow.value
                // The emitted value is ignored. Availability comes only from whether rewardedAdFlow
                // holds an ad.
                val isAdLoaded = rewardedAd != null
                // The setter is called only when the state actually changes, which avoids
                // redundant preference updates.
                if (pref.isEnabled != isAdLoaded) {
                    pref.isEnabled = isAdLoaded
                }
            }
            1 -> {
                (target as SettingsFragment).updatePurchaseState()
            }
        }
    }
}
