package app.reward

import android.app.Activity
import androidx.core.content.edit
import app.camera.ConsentManager
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/** Adds an earned reward to the ad-free counter ("remaining_counter") and publishes the new count. */
class RewardCallback(val activity: Activity, val kind: Int) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        val prefs = ConsentManager.prefsLazy.value
        val counter = prefs.getInt("remaining_counter", 0) + rewardItem.amount
        prefs.edit { putInt("remaining_counter", counter) }
        ConsentManager.remainingCounter.value = counter
    }
}
