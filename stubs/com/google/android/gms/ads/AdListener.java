package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's AdListener: told how an ad load ends.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
