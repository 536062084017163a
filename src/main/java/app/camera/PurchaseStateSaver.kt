/*
 * Waits until billing is ready and derives the purchased flag from the current purchases. It
 * stores that flag in PurchaseState and in shared preferences, then refreshes the ad banner on
 * each resume.
 */
package app.camera

import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle
import store.PurchaseState

suspend fun savePurchaseState(billingClientLifecycle: BillingClientLifecycle, activity: Act_Main) {
    billingClientLifecycle.awaitReady()
    PurchaseState.purchased = BillingClientLifecycle.isPurchased(billingClientLifecycle.purchases.value)
    Act_Main.sharedPrefs.value.edit {
        putBoolean("PURCHASED_VERSION", PurchaseState.purchased)
    }
    // repeatOnLifecycle suspends until the activity is destroyed and reruns the block every time
    // it reaches RESUMED.
    activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        activity.updateAdBanner()
    }
}
