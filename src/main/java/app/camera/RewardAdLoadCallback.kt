package app.camera

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardAdLoadCallback : RewardedAdLoadCallback() {
    /** RewardedAdのロード失敗時呼び出し */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        ConsentManager.logger.debug("loadRewardAd() onAdFailedToLoad: ${adError.message}")
        // A failed load sets rewardedAd to null.
        ConsentManager.rewardedAd.value = null
    }

    /** RewardedAdのロード完了時呼び出し */
    override fun onAdLoaded(ad: RewardedAd) {
        ConsentManager.logger.debug("loadRewardAd() onAdLoaded")
        // The loaded ad is stored in rewardedAd, replacing any earlier value.
        ConsentManager.rewardedAd.value = ad
    }
}
