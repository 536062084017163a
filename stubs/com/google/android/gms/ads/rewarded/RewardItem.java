/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms:play-services-ads), which does not resolve here
 * (its play-services-ads-api is not served). Only the members this project calls. No ad ever loads.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
