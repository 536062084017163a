/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms:play-services-ads), which does not resolve here
 * (its play-services-ads-api is not served). Only the members this project calls. No ad ever loads.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
