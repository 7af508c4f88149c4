package com.calberio.paperboy.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.calberio.paperboy.R;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.events.ValueEvent;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingManager {
    private Context context;
    private BillingClient billingClient;
    private boolean connected;

    public BillingManager(Context context) {
        this.context = context;
        this.connected = false;

        billingClient = BillingClient.newBuilder(context)
                            .setListener(createPurchaseListener())
                            .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                connected = false;
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    PaperBoyContext.getEventBus().post(new MessageEvent(EventType.IAP_READY));
                    connected = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    private PurchasesUpdatedListener createPurchaseListener() {
        return (responseCode, purchases) -> handlePurchaseResult(responseCode, purchases);
    }

    private void handlePurchaseResult(int responseCode, List<Purchase> purchases) {
        Preferences p = Preferences.getInstance();
        if (responseCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {
                p.putBoolean(R.string.state_adfree, true);
                PaperBoyContext.getEventBus().post(new ValueEvent(EventType.TOGGLE_BUY_ADS));
                PaperToast.makeText(context, "All premium options enabled !!!", Toast.LENGTH_LONG).show();

                // Analytics
                Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putSuccess(true));
            }
            else p.putBoolean(R.string.state_adfree, false);
        }
    }

    public void refreshAdFreeState() {
        Preferences p = Preferences.getInstance();

        List<Purchase> purchases = getActivePurchases();
        if (purchases.size() > 0) {
            p.putBoolean(R.string.state_adfree, true);
            PaperBoyContext.getEventBus().post(new ValueEvent(EventType.TOGGLE_BUY_ADS));
        }
        else {
            p.putBoolean(R.string.state_adfree, false);

            // Reset theme to default
            int theme = Integer.parseInt(p.getString(R.string.pref_theme, "0"));
            if (theme == 3 || theme == 4) p.putString(R.string.pref_theme, "0");

            // Reset layout style
            if (p.getString(R.string.pref_layout_style, "PIC").equals("MAG")) p.putString(R.string.pref_layout_style, "PIC");
        }
    }

    public void querySubscriptions(SkuDetailsResponseListener listener) {
        SkuDetailsParams p = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(Arrays.asList("subs_3_months", "subs_6_months")))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(p, listener);
    }

    public void queryInAppProducts(SkuDetailsResponseListener listener) {
        SkuDetailsParams p = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(Collections.singletonList("ad_free")))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(p, listener);
    }

    public void launchPurchase(String productId, String skuType) {
        // Analytics
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemName(productId)
                .putItemId(productId));

        BillingFlowParams p = BillingFlowParams.newBuilder()
                .setSku(productId)
                .setType(skuType)
                .build();
        billingClient.launchBillingFlow((Activity) context, p);
    }

    public void consumePurchases(ConsumeResponseListener listener) {
        List<Purchase> purchases = getActivePurchases();
        if (purchases != null) {
            for (Purchase p: purchases) {
                billingClient.consumeAsync(p.getPurchaseToken(), listener);
            }
        }
        Preferences.getInstance().putBoolean(R.string.state_adfree, false);
    }

    private List<Purchase> getActivePurchases() {
        Purchase.PurchasesResult subPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        Purchase.PurchasesResult inappPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = new ArrayList<>();
        if (subPurchase.getPurchasesList() != null) purchases.addAll(subPurchase.getPurchasesList());
        if (inappPurchase.getPurchasesList() != null) purchases.addAll(inappPurchase.getPurchasesList());
        return purchases;
    }
}
