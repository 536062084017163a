package app.camera

import androidx.preference.Preference
import kotlinx.coroutines.flow.FlowCollector

class StateCollector(val target: Any, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val pref = target as Preference
                val status = ConsentManager.adLoaderFlow.value
                // The emitted value is ignored. Availability comes only from whether adLoaderFlow
                // holds a loader.
                val isGdprAvailable = status != null
                // Only acts on a change, so repeated emissions do not re-run the update calls.
                if (pref.F != isGdprAvailable) {
                    pref.F = isGdprAvailable
                    pref.i(pref.x())
                    pref.h()
                }
            }
            1 -> {
                (target as SettingsFragment).updatePurchaseState()
            }
            2 -> {
                (target as V2.E_2).c.set(value as V2.n_2)
            }
            else -> {
                (target as Y3.v_2).t.e(value ?: a4.c_2.b)
            }
        }
    }
}
