package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mobile Ads SDK's AdView: an empty view; no ad server here, so each load ends
 * with onAdFailedToLoad (no fill), told on the main thread as the SDK does.
 */
public final class AdView extends FrameLayout {
    private AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable failure = () -> {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    };
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fails even when no ad size or ad unit id was set, while the SDK throws IllegalStateException
     * in that case.
     */
    public void loadAd(AdRequest request) {
        handler.post(failure);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        handler.removeCallbacks(failure);
    }
}
