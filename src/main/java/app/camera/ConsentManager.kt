/*
 * Drives ad consent through Google's User Messaging Platform and then starts Mobile Ads with a
 * rewarded ad load. updateConsentInfo requests a consent info update and, when a form is
 * available, hands off to gatherConsent. gatherConsent loads the form and shows it when the status
 * is REQUIRED, or when it is OBTAINED but the stored IAB TCF strings fail hasAdConsent. Each path
 * calls initializeAds once canRequestAds is true, and the initStarted flag lets only the first of
 * those calls register test devices, initialize the SDK and start loadAd. All state lives in this
 * singleton and is shared by every caller.
 */
package app.camera

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kr.co.sysavan.sscore.LogUtil
import kr.co.sysavan.sscore.SharedApp

object ConsentManager {

    /**
     * Set by gatherConsent to the form it just loaded, then used to show that form.
     */
    var consentForm: ConsentForm? = null

    /**
     * Default preferences are opened on first access, which remainingCounter's initializer forces
     * when this object is first used.
     */
    val prefsLazy: Lazy<SharedPreferences> =
        lazy { PreferenceManager.getDefaultSharedPreferences(SharedApp.sharedApplication) }
    val logger = LogUtil.getLogger { "ConsentManager" }

    /**
     * Current rewarded ad, or null while none is available; exposed read-only through
     * rewardedAdFlow.
     */
    val rewardedAd = MutableStateFlow<RewardedAd?>(null)
    val rewardedAdFlow = rewardedAd.asStateFlow()

    /**
     * Seeded from the "remaining_counter" preference, or 0 when the key is absent.
     */
    val remainingCounter = MutableStateFlow(prefsLazy.value.getInt("remaining_counter", 0))
    val remainingCounterFlow = remainingCounter.asStateFlow()

    /**
     * Makes initializeAds run at most once per process, however many consent paths reach it;
     * nothing here resets it.
     */
    val initStarted = AtomicBoolean(false)

    /**
     * Passed to setTestDeviceIds when the ads SDK is configured.
     */
    private val testDeviceIds = listOf(
        "FBB829FF86946B26358B21C2FCD0ADDE",
        "CE38D8954612D95A52740D30B3F0C696",
        "310E098ED81AAB71A92A15E6793A08AB",
        "BED201E8D44FF17A2E711AAF7D65A3C8",
        "A2E388BF229E39D846D26BFC57C79B7D",
        "58290BFD30CA4A68745E74705403695D",
        "B3EEABB8EE11C2BE770B684D95219ECB")

    /**
     * Obtained once for the application context and shared by every consent call below.
     */
    val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(SharedApp.sharedApplication)

    /**
     * Checks the stored IAB TCF strings for purpose 1 consent and for consent or
     * legitimate interest on purposes 2, 7, 9 and 10 of vendor 755.
     */
    fun hasAdConsent(): Boolean {
        val context = SharedApp.sharedApplication
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Missing keys read as empty strings, so every hasAttribute check on them fails and the
        // result is false.
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "") ?: ""
        val vendorConsents = prefs.getString("IABTCF_VendorConsents", "") ?: ""
        val vendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        val hasVendorConsent = hasAttribute(755, vendorConsents)
        val hasVendorLegitimateInterest = hasAttribute(755, vendorLegitimateInterests)

        // Vendor consent is always required through the purpose-1 clause. Each of 2, 7, 9 and 10
        // then passes through either legitimate interest or consent. For example, purpose consents
        // "1000000000" with purpose legitimate interests "0100001011" and both vendor bits set
        // gives true.
        return listOf(1).all { hasAttribute(it, purposeConsents) } && hasVendorConsent &&
                listOf(2, 7, 9, 10).all {
                    hasAttribute(it, purposeLegitimateInterests) && hasVendorLegitimateInterest ||
                            hasAttribute(it, purposeConsents) && hasVendorConsent
                }
    }

    /** Whether the 1-based position [index] of the TCF bit string [input] is set. */
    fun hasAttribute(index: Int, input: String): Boolean {
        // Index must be at least 1; a string too short for the index counts as unset, so "101"
        // gives false for 2 and for 4.
        return input.length >= index && input[index - 1] == '1'
    }

    fun initializeAds(activity: AppCompatActivity) {
        // getAndSet returns the previous value, so only the first caller gets past this line.
        if (initStarted.getAndSet(true)) return

        // Register the test devices on top of the current request configuration.
        val requestConfiguration = MobileAds.getRequestConfiguration()
        // toBuilder keeps the existing request settings and replaces only the test device list.
        MobileAds.setRequestConfiguration(
            requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build())

        MobileAds.initialize(activity)
        //preload ad

        loadAd()
    }

    fun loadAd() {
        // Cleared before the request so rewardedAdFlow shows no ad while this load is in flight.
        rewardedAd.value = null
        val loadCallback = RewardAdLoadCallback()
        val application = SharedApp.sharedApplication

        // Loads with the application context; the outcome is handled by RewardAdLoadCallback.
        RewardedAd.load(application,
                "ca-app-pub-0000000000000000/0000000000",
                AdRequest.Builder().build(),
                loadCallback)
    }

    /**
     * Helper method to show the consent form if needed.
     */
    suspend fun gatherConsent(activity: AppCompatActivity) {
        val consentInfo = consentInformation

        try {
            // Bridges the callback API: success resumes with the form, and an error resumes with
            // an IllegalStateException carrying its message, which the catch below logs.
            val loadedConsentForm = suspendCoroutine<ConsentForm?> { continuation ->
                UserMessagingPlatform.loadConsentForm(activity,
                        { form -> continuation.resume(form) },
                        { formError -> continuation.resumeWithException(IllegalStateException(formError.message)) })
            }
            consentForm = loadedConsentForm
            val consentStatus = consentInfo.consentStatus
            // For example, status OBTAINED with a '0' at purpose 1 in the stored consent string
            // shows the form again.
            val needShowConsentForm =
                    consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                            || (consentStatus == ConsentInformation.ConsentStatus.OBTAINED && !hasAdConsent())

            // With no form to show, ads start only if consent already allows requests.
            if (!needShowConsentForm) {
                if (consentInfo.canRequestAds()) {
                    initializeAds(activity)
                }
                return
            }

            // Suspends until the form is dismissed; the listener gets null on success or a
            // FormError.
            val formError = suspendCoroutine<FormError?> { continuation ->
                consentForm?.show(activity) { formError -> continuation.resume(formError) }
            }
            if (formError != null) {  // Consent gathering failed.
                logger.error("consentForm.show() formError: $formError", null)
            } else {
                logger.debug("consentForm.show() success")
            }
            // Consent has been gathered.
            if (consentInfo.canRequestAds()) {
                initializeAds(activity)
            }
        } catch (t: Throwable) {
            // Every failure, including a form load error, is logged and swallowed, so callers
            // never receive an exception from this method.
            logger.error("", t)
        }
    }

    suspend fun updateConsentInfo(activity: AppCompatActivity) {
        // Resumes true when the update succeeds and false when it fails; either way the
        // canRequestAds checks still run.
        val consentFormAvailable = suspendCoroutine<Boolean> { continuation ->
            val consentRequestParameters = ConsentRequestParameters.Builder()
                    .build()

            val consentInformation = this.consentInformation
            consentInformation.requestConsentInfoUpdate(activity,
                    consentRequestParameters,
                    { continuation.resume(true) },
                    { continuation.resume(false) })
            // Runs right after the request is issued, not from its callbacks; initStarted turns
            // the repeated check below into a no-op if this one already started ads.
            if (consentInformation.canRequestAds()) {
                initializeAds(activity)
            }
        }

        val consentInformation = this.consentInformation
        if (consentInformation.canRequestAds()) {
            initializeAds(activity)
        }
        // A failed update stops here, possibly after ads were already started from stored consent.
        if (!consentFormAvailable) {
            return
        }
        // A successful update can still report no form to show, which ends the flow without
        // gathering consent.
        if (!consentInformation.isConsentFormAvailable) {
            logger.debug("consentFormAvailable false")
            return
        }
        gatherConsent(activity)
    }
}
