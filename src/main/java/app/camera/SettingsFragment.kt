/*
 * Builds the settings screen from a preference XML resource and fills the preview-size list from a
 * JSON array of widths and heights kept in app preferences. Each preference's click or change goes
 * to a PreferenceClickHandler with its own mode number. Coroutines on the fragment's lifecycle
 * keep the rewarded-ad entry and billing state current. Summaries are refreshed after creation and
 * on each shared-preference change while resumed, because the listener is registered in onResume
 * and removed in onPause. The purchase state decides whether the purchase entry or the watch-ad
 * entry is visible.
 */
package app.camera

import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.util.AppUtils
import com.google.android.ump.ConsentInformation
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle
import com.ixdedex.handmirror.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kr.co.sysavan.sscore.LogUtil
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SharedApp
import store.PurchaseState

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * All lateinit preferences are assigned in onCreatePreferences. updatePreferenceSummaries and
     * updatePurchaseState read them, so calling either earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var previewSizePref: ListPreference
    lateinit var pauseBtnPostionPref: ListPreference
    lateinit var backLightSizePref: ListPreference
    lateinit var watchADPref: Preference
    lateinit var purchasePref: Preference
    lateinit var privacySettingsPref: Preference

    /**
     * Sizes are kept in the stored JSON order, and each list entry's value is its index here.
     */
    lateinit var mCameraPreviewSizes: ArrayList<PreviewSize>

    lateinit var billingClientLifecycle: BillingClientLifecycle

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Adding it as a lifecycle observer makes the billing client follow this fragment's
        // lifecycle events.
        billingClientLifecycle = BillingClientLifecycle(
            SharedApp.sharedApplication,
            DispatchFunction(this, 1)
        )
        lifecycle.addObserver(billingClientLifecycle)

        this.setPreferencesFromResource(R.xml.preferences, rootKey)

        previewSizePref = findPreference<ListPreference>("PreviewSize2")!!

        val sizes = ArrayList<PreviewSize>()
        // A missing key is treated as an empty array, which gives a list with no entries.
        val sizesJSON = AppUtils.preferences.getString("arrpreviewsizes", null) ?: "[]"
        // A malformed array or a non-object entry fails before anything is added, leaving sizes
        // empty. A missing w or h stops at that entry and keeps the sizes before it.
        try {
            val jsonArray = JSONArray(sizesJSON)
            val length: Int = jsonArray.length()
            // All entries are converted before any size is added
            val jsonObjects = Array(length) { i -> jsonArray.get(i) as JSONObject }
            for (jobj in jsonObjects) {
                sizes.add(
                    PreviewSize(
                        jobj.getInt("w"),
                        jobj.getInt("h")
                    )
                )
            }
        } catch (e: Throwable) {
            logger.error("", e)
        }
        mCameraPreviewSizes = sizes
        // The saved index is capped at the last entry. With 3 sizes, a saved 5 becomes 2.
        val index: Int = AppUtils.savedPreviewSize.coerceAtMost(sizes.size - 1)
        val strArr = mCameraPreviewSizes.map { size -> size.width.toString() + " x " + size.height }
            .toTypedArray()
        // Values are index strings such as "0" and "1", so the chosen value maps back to a
        // position. Entries show text such as "1280 x 720".
        val valueArr = mCameraPreviewSizes.mapIndexed { i, _ -> i.toString() }.toTypedArray()

        previewSizePref.setEntries(strArr)
        previewSizePref.setEntryValues(valueArr)
        // With no stored sizes the index is -1 and no entry is chosen.
        if (index >= 0) {
            previewSizePref.setValueIndex(index)
        }
        // The summary is the chosen entry's text, and it is null when nothing is selected.
        previewSizePref.setSummary(previewSizePref.entry)
        previewSizePref.onPreferenceChangeListener = PreferenceClickHandler(this, 0)

        this.backLightSizePref = findPreference<ListPreference>("BackLightSize")!!
        backLightSizePref.setSummary(backLightSizePref.entry)

        privacySettingsPref = findPreference<Preference>("PrivacySettings")!!
        // Privacy settings are shown only when the consent status is OBTAINED.
        val chkCMP = ConsentManager.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
        privacySettingsPref.isVisible = chkCMP
        privacySettingsPref.onPreferenceClickListener = PreferenceClickHandler(this, 1)

        pauseBtnPostionPref = findPreference<ListPreference>("PauseBtnPosition")!!
        pauseBtnPostionPref.onPreferenceChangeListener = PreferenceClickHandler(this, 2)

        val sharePref = findPreference<Preference>("ShareWithFriends")!!
        sharePref.onPreferenceClickListener = PreferenceClickHandler(this, 3)

        purchasePref = findPreference<Preference>("PurchaseNoAD")!!
        purchasePref.onPreferenceClickListener = PreferenceClickHandler(this, 4)

        val moreAppsPref = findPreference<Preference>("LookOtherApps")!!
        // Set the button's click listener
        moreAppsPref.onPreferenceClickListener = PreferenceClickHandler(this, 5)

        findPreference<Preference>("shareCategory")!!

        watchADPref = findPreference<Preference>("WatchAD")!!

        val formatString = requireContext().resources.getString(R.string.watchAD2)
        // With no rewarded ad or no reward item, the count put in the title is 0.
        val adCount = ConsentManager.rewardedAdFlow.value?.rewardItem?.amount ?: 0

        val newTitle = String.format(formatString, adCount)
        watchADPref.setTitle(newTitle)

        // Both coroutines run in lifecycleScope and are cancelled when the fragment is destroyed.
        lifecycleScope.launch { updateRewardSummary(watchADPref, this@SettingsFragment) }
        lifecycleScope.launch { collectRewardedAd(watchADPref) }

        watchADPref.onPreferenceClickListener = PreferenceClickHandler(this, 6)

        purchasePref = findPreference<Preference>("PurchaseNoAD")!!
        lifecycleScope.launch { BillingCollectCoroutine(this@SettingsFragment) }

        // These run last, after every lateinit field above has been assigned.
        updatePreferenceSummaries()
        updatePurchaseState()
    }

    fun updatePreferenceSummaries() {
        run {
            // A missing PauseBtnPosition value falls back to "mb".
            val pref = this.pauseBtnPostionPref
            pref.setValue(
                AppUtils.preferences.getString("PauseBtnPosition", null) ?: "mb"
            )
            pref.setSummary(pref.entry)
        }

        run {
            val pref = this.previewSizePref
            // Unlike onCreatePreferences, the saved index is not capped here. An index past the
            // last entry matches no value, leaving the entry and summary null.
            pref.setValue(AppUtils.savedPreviewSize.toString())
            pref.setSummary(pref.entry)
        }

        run {
            val pref = this.backLightSizePref
            // The value is stored as a string with a default of "50". A non-numeric stored value
            // throws NumberFormatException.
            val backlightSize =
                (AppUtils.preferences.getString("BackLightSize", null) ?: "50").toInt()
            pref.setValue(backlightSize.toString())
            pref.setSummary(pref.entry)
        }
    }

    fun updatePurchaseState() {
        // Once purchased is true, this method does not recompute it and never resets it. While
        // false, it is derived again from the current purchases and saved as PURCHASED_VERSION.
        if (!PurchaseState.purchased) {
            PurchaseState.purchased = BillingClientLifecycle.isPurchased(
                billingClientLifecycle.purchases.value
            )

            val editor = Act_Main.sharedPrefs.value.edit()
            editor.putBoolean("PURCHASED_VERSION", PurchaseState.purchased)
            editor.apply()
        }

        // When purchased, the purchase entry is shown disabled with a blank summary and watch-ad
        // is hidden. Otherwise the visibility is reversed.
        if (PurchaseState.purchased) {
            purchasePref.setVisible(true)
            purchasePref.setEnabled(false)
            purchasePref.setTitle(R.string.purchase)
            purchasePref.setSummary("")

            watchADPref.setVisible(false)
        } else {
            purchasePref.setVisible(false)
            watchADPref.setVisible(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume, so changes made while paused do not
        // refresh summaries.
        val sp: SharedPreferences? = this.preferenceScreen.sharedPreferences
        sp?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any changed key refreshes all three summaries, not only the one that changed.
        updatePreferenceSummaries()
    }


    override fun onResume() {
        super.onResume()
        val sp: SharedPreferences? = this.preferenceScreen.sharedPreferences
        sp?.registerOnSharedPreferenceChangeListener(this)
    }


    companion object {
        @JvmField
        val logger: SSLogger = LogUtil.getLogger { }

        @JvmField
        val lazyPrefs: Lazy<SharedPreferences> =
            lazy { PreferenceManager.getDefaultSharedPreferences(SharedApp.sharedApplication) }
    }
}
