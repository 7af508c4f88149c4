package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's AdSize: a banner size in dp.
 */
public final class AdSize {
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
