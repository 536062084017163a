package app.camera

import androidx.preference.Preference
import kotlinx.coroutines.flow.FlowCollector

class StateCollector(val target: Any, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val pref = target as Preference
                val status = ConsentManager.consentStatusFlow.value
                // The emitted value is ignored. Availability comes only from whether adLoaderFlow
                // holds a loader.
                val isGdprAvailable = status != null
                // Only acts on a change, so repeated emissions do not re-run the update calls.
                if (pref.isEnabled != isGdprAvailable) {
                    pref.isEnabled = isGdprAvailable
                }
            }
            1 -> {
                (target as SettingsFragment).updatePurchaseState()
            }
        }
    }
}
