package app.camera

import androidx.preference.Preference

suspend fun collectRewardedAd(watchAdPreference: Preference) {
    // Each rewardedAdFlow emission re-checks the preference against the ad it holds.
    ConsentManager.rewardedAdFlow.collect(StateCollector(watchAdPreference, 0))
}
