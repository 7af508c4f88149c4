package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's AdRequest. No ad server here: a request never fills.
 */
public final class AdRequest {
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
