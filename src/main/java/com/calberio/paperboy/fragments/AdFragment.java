/*
 * Loads an interstitial ad when the fragment is created and shows it as soon as the load succeeds;
 * the manager lives for the fragment's lifetime and is released in onDestroy.
 */
package com.calberio.paperboy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.utils.InterstitialAdManager;
import com.google.android.gms.ads.AdListener;

public class AdFragment extends Fragment {

    private InterstitialAdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new InterstitialAdManager();
        adManager.loadAd(getActivity());
        adManager.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLogger.logDebug("Ad failed to load");
            }

            @Override
            public void onAdLoaded() {
                AppLogger.logDebug("Ad loaded");
                // Shows the ad right away, so it appears over whatever screen hosts this fragment
                // once loading finishes.
                adManager.showAd();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adManager.release();
    }
}
