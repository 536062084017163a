package app.camera

import android.content.SharedPreferences
import android.os.Bundle
import android.os.RemoteException
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.billing.PurposeIds
import app.util.AppUtils
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle
import com.ixdedex.handmirror.R
import com.google.android.gms.internal.ads.Pc
import com.google.android.gms.internal.ads.Pt
import com.google.android.gms.internal.ads.Sc
import com.google.android.gms.internal.ads.bd
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kr.co.sysavan.sscore.LogUtil
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SharedApp

/**
 * Billing, preview-size, consent and rewarded-ad state are read once in onCreatePreferences; later
 * stored-value changes refresh only the summaries while the fragment is resumed.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var previewSizePref: ListPreference
    lateinit var pauseBtnPostionPref: ListPreference
    lateinit var backLightSizePref: ListPreference
    lateinit var watchADPref: Preference
    lateinit var purchasePref: Preference
    lateinit var privacySettingsPref: Preference

    lateinit var mCameraPreviewSizes: ArrayList<PreviewSize>

    lateinit var billingClientLifecycle: BillingClientLifecycle

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The billing client is registered as a lifecycle observer so it follows this fragment's
        // lifecycle.
        billingClientLifecycle = BillingClientLifecycle(
            SharedApp.getSharedApplication(),
            BillingCallback(this, 1)
        )
        lifecycle.addObserver(billingClientLifecycle)

        this.setPreferencesFromResource(R.xml.preferences, rootKey)

        previewSizePref = findPreference<ListPreference>("PreviewSize2")!!

        val sizes = ArrayList<PreviewSize>()
        // A missing key is read as an empty array, which gives no preview sizes.
        val sizesJSON = AppUtils.getPreferences().getString("arrpreviewsizes", null) ?: "[]"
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
        // Clamp the saved index to the last entry, e.g. saved 5 with 3 sizes gives 2.
        val index: Int = AppUtils.getSavedPreviewSize().coerceAtMost(sizes.size - 1)
        val strArr = mCameraPreviewSizes.map { size -> size.width.toString() + " x " + size.height }
            .toTypedArray()
        // Entry values are list positions, not dimensions, e.g. sizes 1280x720 and 640x480 give
        // entries "1280 x 720", "640 x 480" and values "0", "1".
        val valueArr = mCameraPreviewSizes.mapIndexed { i, _ -> i.toString() }.toTypedArray()

        previewSizePref.setEntries(strArr)
        previewSizePref.setEntryValues(valueArr)
        previewSizePref.setValueIndex(index)
        previewSizePref.setSummary(previewSizePref.entry)
        previewSizePref.onPreferenceChangeListener = SettingsPreferenceListener(this, 0)

        this.backLightSizePref = findPreference<ListPreference>("BackLightSize")!!
        backLightSizePref.setSummary(backLightSizePref.entry)

        privacySettingsPref = findPreference<Preference>("PrivacySettings")!!
        // Privacy settings are shown only when the consent status equals 3.
        val chkCMP = Owner.consentInfo.getConsentStatus() == 3
        privacySettingsPref.isVisible = chkCMP
        privacySettingsPref.onPreferenceClickListener = SettingsPreferenceListener(this, 1)

        pauseBtnPostionPref = findPreference<ListPreference>("PauseBtnPosition")!!
        pauseBtnPostionPref.onPreferenceChangeListener = SettingsPreferenceListener(this, 2)

        val sharePref = findPreference<Preference>("ShareWithFriends")!!
        sharePref.onPreferenceClickListener = SettingsPreferenceListener(this, 3)

        purchasePref = findPreference<Preference>("PurchaseNoAD")!!
        purchasePref.onPreferenceClickListener = SettingsPreferenceListener(this, 4)

        val moreAppsPref = findPreference<Preference>("LookOtherApps")!!
        // Set the button's click listener
        moreAppsPref.onPreferenceClickListener = SettingsPreferenceListener(this, 5)

        findPreference<Preference>("shareCategory")!!

        watchADPref = findPreference<Preference>("WatchAD")!!

        val formatString = requireContext().resources.getString(R.string.watchAD2)
        // With no rewarded ad loaded, the count stays 0.
        val adPack = Owner.rewardedAd.value as bd?
        var adCount = 0
        if (adPack != null) {
            var rewardItem: w1.b_2 = w1.b_2.p
            try {
                val ad: Sc? = adPack.a
                val remoteItem: Pc? = ad?.i()
                if (remoteItem != null) {
                    rewardItem = Pt(remoteItem, 11)
                }
            } catch (e: RemoteException) {
                m1.i_2.k("#007 Could not call remote method.", e)
            }
            adCount = rewardItem.g()
        }

        val newTitle = String.format(formatString, adCount)
        watchADPref.setTitle(newTitle)

        // These tasks run in lifecycleScope, so they are cancelled when the fragment's lifecycle
        // is destroyed.
        lifecycleScope.launch(block = SummaryUpdateTask(watchADPref, this, null))
        lifecycleScope.launch(block = WatchAdUpdateTask(watchADPref, null))

        watchADPref.onPreferenceClickListener = SettingsPreferenceListener(this, 6)

        purchasePref = findPreference<Preference>("PurchaseNoAD")!!
        lifecycleScope.launch(block = PurchaseUpdateTask(this, null))

        // Both calls read the lateinit preferences, so they must run after every findPreference
        // above.
        updatePreferenceSummaries()
        updatePurchaseState()
    }

    /**
     * Copies stored values into the list preferences and shows each chosen entry as its summary.
     * The defaults are "mb" and "50". A non-numeric stored BackLightSize makes toInt throw.
     */
    fun updatePreferenceSummaries() {
        run {
            val pref = this.pauseBtnPostionPref
            pref.setValue(
                AppUtils.getPreferences().getString("PauseBtnPosition", null) ?: "mb"
            )
            pref.setSummary(pref.entry)
        }

        run {
            val pref = this.previewSizePref
            // The stored value is an entry index, matching the entry values built in
            // onCreatePreferences.
            pref.setValue(AppUtils.getSavedPreviewSize().toString())
            pref.setSummary(pref.entry)
        }

        run {
            val pref = this.backLightSizePref
            val backlightSize =
                (AppUtils.getPreferences().getString("BackLightSize", null) ?: "50").toInt()
            pref.setValue(backlightSize.toString())
            pref.setSummary(pref.entry)
        }
    }

    fun updatePurchaseState() {
        // Once set, the purchased flag is never queried or cleared here. Until then it is derived
        // from the current purchase list and persisted under "PURCHASED_VERSION".
        if (!PurposeIds.purchased) {
            PurposeIds.purchased = BillingClientLifecycle.isPurchased(
                billingClientLifecycle.purchases.value
            )

            val editor = Act_Main.pref.edit()
            editor.putBoolean("PURCHASED_VERSION", PurposeIds.purchased)
            editor.apply()
        }

        // When purchased, the purchase item is shown but disabled and the watch-ad item is hidden.
        // Otherwise the reverse applies.
        if (PurposeIds.purchased) {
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
        val sp: SharedPreferences? = this.preferenceScreen.sharedPreferences
        // Registration is limited to the resumed state, so changes made while paused do not update
        // summaries. Keep this balanced with onResume.
        sp?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any key change refreshes all three summaries, not just the one that changed.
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
        val lazyPrefs: Lazy<*> = AppUtils.createSafeLazy(LazyInitializer(2))
    }
}
