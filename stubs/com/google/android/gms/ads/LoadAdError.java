/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms:play-services-ads), which does not resolve here
 * (its play-services-ads-api is not served). Only the members this project calls. No ad ever loads.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    /** Used by the stand-in only. */
    public LoadAdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
