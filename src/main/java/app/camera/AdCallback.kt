package app.camera

import com.google.android.gms.ads.FullScreenContentCallback

/** A shown rewarded ad cannot be shown again: once it is dismissed the next one is loaded. */
class AdCallback : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        ConsentManager.loadAd()
    }
}
