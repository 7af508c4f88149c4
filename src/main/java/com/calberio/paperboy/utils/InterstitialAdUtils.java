package com.calberio.paperboy.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Provide access to the Interstitial Ad.
 * This is an inventory that slides up to cover the screen, in the form of a banner ad or video ad.
 */
public class InterstitialAdUtils {

    private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private InterstitialAd interstitialAd;
    /**
     * Ads are checked here and again in showAd, so turning them off between loading and showing
     * stops the ad from being displayed.
     */
    private RemoteConfigSettings remoteConfig = new RemoteConfigSettings();

    /**
     * Initialize the Interstitial Ad.
     *
     * @param context application context.
     */
    public void loadAd(Context context) {
        // loadAd must run before showAd, because showAd reads this field. Each call replaces the
        // previous ad object.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        if (remoteConfig.isAdsEnabled()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * When an ad is loaded, this method shows the ad.
     */
    public void showAd() {
        if (interstitialAd.isLoaded() && remoteConfig.isAdsEnabled()) {
            interstitialAd.show();
        }
    }


    public void destroyAd() {
    }

}
