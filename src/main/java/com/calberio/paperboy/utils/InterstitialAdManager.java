/*
 * Loads and shows a single full-screen ad, with both steps gated by the remote ads switch. loadAd
 * must run before showAd or setAdListener, because it creates the ad object they use.
 */
package com.calberio.paperboy.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

    private final String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private InterstitialAd interstitialAd;
    private RemoteConfigManager remoteConfig;

    public InterstitialAdManager() {
        remoteConfig = RemoteConfigManager.getInstance();
    }

    public void loadAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // The ad object is created even when ads are off, so later calls find it; only the network
        // request is skipped.
        if (remoteConfig.areAdsEnabled()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showAd() {
        if (interstitialAd.isLoaded() && remoteConfig.areAdsEnabled()) {
            interstitialAd.show();
        }
    }

    public void setAdListener(AdListener adListener) {
        interstitialAd.setAdListener(adListener);
    }

    public void release() {
    }
}
