package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's ConsumeResponseListener.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
