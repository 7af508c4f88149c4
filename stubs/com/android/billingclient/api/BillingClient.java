package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing Library's BillingClient. No store here, so it answers unpaid:
 * setup succeeds, no product details are offered (ITEM_UNAVAILABLE), no purchases are held and a
 * purchase flow ends with USER_CANCELED. Only a test may set purchases (setPurchasesForTest);
 * nothing in the app calls it. Answers come on the main thread, as the library's do.
 */
public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases of this sku type the client reports from now on. */
    public static void setPurchasesForTest(String skuType, List<Purchase> purchases) {
        testPurchases.put(skuType, new ArrayList<>(purchases));
    }

    /**
     * The context is ignored here, while the library's client uses it to connect to the Play
     * Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, null));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Answers with every held purchase of the sku type and does not match params.sku, while
        // the library reports the item that was bought.
        List<Purchase> purchases = purchases(params.skuType);
        if (purchases.isEmpty()) {
            mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        }
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (List<Purchase> purchases : testPurchases.values()) {
            purchases.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        }
        mainHandler.post(() -> listener.onConsumeResponse(BillingResponse.OK, purchaseToken));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(purchases(skuType));
    }

    private static List<Purchase> purchases(String skuType) {
        List<Purchase> purchases = testPurchases.get(skuType);
        return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
