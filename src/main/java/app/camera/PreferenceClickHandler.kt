/*
 * Handles taps on settings preferences, with the integer kind fixed at construction choosing the
 * action. Kind 1 opens the consent privacy options form. Kind 3 opens a share chooser and records
 * that sharing happened. Kind 4 queries the in-app product and starts the purchase flow in the
 * billing lifecycle's coroutine scope. Kind 5 opens a store search, and any other kind shows the
 * currently loaded rewarded ad. The same instance also serves as a change listener, which accepts
 * every new value.
 */
package app.camera

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.core.app.ShareCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.preference.Preference
import app.reward.RewardCallback
import app.util.AppUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.ump.UserMessagingPlatform
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle
import kotlinx.coroutines.launch

class PreferenceClickHandler(
    val fragment: SettingsFragment,
    val kind: Int
) : Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Kinds 0 (preview size) and 2 (pause button position): the new value is stored, and the
     * result tells the main screen to restart with it.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        fragment.requireActivity().setResult(Activity.RESULT_OK)
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            1 -> {
                // The completion callback is empty, so whatever the form reports when it closes is
                // ignored.
                UserMessagingPlatform.showPrivacyOptionsForm(fragment.requireActivity()) { }
            }

            3 -> {
                val prefs = AppUtils.preferences
                val context = fragment.requireActivity()
                // Building the chooser, writing the flag and starting the activity all run inside
                // runCatching, so a failure at any step is logged rather than thrown. Because the
                // flag is written before startActivity, it stays set even if starting the chooser
                // fails.
                val result = runCatching {
                    val shareIntent = ShareCompat.IntentBuilder(context)
                        .setType("text/plain")
                        .setText("https://play.google.com/store/apps/details?id=com.samplestudio.handmirror.googlemarket")
                        .createChooserIntent()

                    // 共有ボタンを押したことをSharedPreferencesに保存する
                    prefs.run {
                        // The core-ktx edit block applies the change asynchronously by default;
                        // the stored value is read back from the same "shared" key.
                        edit { putBoolean("shared", true) }
                    }

                    // 共有インテントを開始する
                    context.startActivity(shareIntent)
                }
                result.exceptionOrNull()?.let {
                    Act_Main.logger.error("", it)
                }
            }

            4 -> {
                val lifecycle = fragment.billingClientLifecycle
                val activity = fragment.requireActivity()
                if (!lifecycle.billingClient.isReady) {
                    Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready")
                }
                // Only one product is requested: the INAPP item whose id is
                // BillingClientLifecycle.PRODUCT_ID.
                val params = arrayListOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BillingClientLifecycle.PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
                // The flow is launched in the lifecycle's own scope, so the click handler returns
                // at once instead of waiting on billing.
                lifecycle.scope.launch {
                    lifecycle.launchBillingFlow(params, activity)
                }
            }

            5 -> {
                // The market: scheme sends the ACTION_VIEW intent to an installed store app as a
                // publisher search.
                val uri = "market://search?q=pub:\"SampleStudio\"".toUri()
                val intent = Intent(Intent.ACTION_VIEW).also { it.data = uri }
                fragment.startActivity(intent)
            }

            else -> {
                val act = fragment.requireActivity()
                // The callback is set on the loaded ad, then the value is read again. If no
                // ad is loaded, the click does nothing.
                val rewardedAd = ConsentManager.rewardedAdFlow.value
                rewardedAd?.let { it.fullScreenContentCallback = AdCallback() }
                ConsentManager.rewardedAdFlow.value?.show(act, RewardCallback(act, 2))
            }
        }
        // Returning true tells the preference framework that the click has been handled.
        return true
    }
}
