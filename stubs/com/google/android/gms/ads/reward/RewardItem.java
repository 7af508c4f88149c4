package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Mobile Ads SDK's RewardItem (never given: no ad plays here).
 */
public interface RewardItem {
}
