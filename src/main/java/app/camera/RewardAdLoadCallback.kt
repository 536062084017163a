package app.camera

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardAdLoadCallback : RewardedAdLoadCallback() {
    /** RewardedAdのロード失敗時呼び出し */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        UMPClient.logger.d("loadRewardAd() onAdFailedToLoad: ${adError.message}", null)
        // A failed load sets consentStatus to null.
        UMPClient.consentStatus.value = null
    }

    /** RewardedAdのロード完了時呼び出し */
    override fun onAdLoaded(ad: RewardedAd) {
        UMPClient.logger.d("loadRewardAd() onAdLoaded", null)
        // The loaded ad is stored in consentStatus, replacing any earlier value.
        UMPClient.consentStatus.value = ad
    }
}
