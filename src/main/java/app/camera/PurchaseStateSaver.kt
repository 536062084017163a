package app.camera

import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.state.purchased
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle

suspend fun savePurchaseState(billingClientLifecycle: BillingClientLifecycle, activity: Act_Main) {
    // Purchase state is read only after billing is ready, then persisted.
    billingClientLifecycle.awaitReady()
    purchased = BillingClientLifecycle.hasPurchase(billingClientLifecycle.purchaseState.value)
    Act_Main.pref.edit {
        putBoolean("PURCHASED_VERSION", purchased)
    }
    // Suspends until the activity is destroyed, refreshing the purchase UI on each resume.
    activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        activity.purchaseUiUpdate()
    }
}
