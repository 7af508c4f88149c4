/*
 * Wraps the Checkout in-app billing library for one activity: the constructor starts an
 * ActivityCheckout, and each public method builds an Inventory request, loads it asynchronously
 * and acts in the callback. removeAds starts a purchase flow when the chosen SKU is not yet
 * purchased, with outcomes routed to the purchaseCallback field; syncPurchases recomputes ad-free
 * status from owned purchases; consumeAdFreeToken consumes ad_free purchases; getProducts hands
 * loaded products to the caller. Status is kept in the state_adfree shared preference and
 * announced through event-bus posts. The context passed in must be an Activity, since the
 * constructor casts it.
 */
package com.calberio.paperboy.iap;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.calberio.paperboy.R;
import com.calberio.paperboy.customviews.CustomToast;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.debug.L;
import com.calberio.paperboy.eventbus.BusEventType;
import com.calberio.paperboy.eventbus.BusUiEvent;
import com.calberio.paperboy.eventbus.SidebarEvent;
import com.calberio.paperboy.utils.SharedPreferenceUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class IapUtils {
    private Context context;
    /**
     * Last product loaded by consumeAdFreeToken or removeAds; each load overwrites it.
     */
    private Inventory.Product product;
    private ActivityCheckout checkout;
    /**
     * Receives the outcome of purchase flows created in removeAds; every outcome shows a toast and
     * writes state_adfree, and only success also posts TOGGLE_BUY_ADS and logs a purchase.
     */
    private PurchaseCallback purchaseCallback = new PurchaseCallback() {
        // Fetched once, when this anonymous instance is built during IapUtils field
        // initialization.
        SharedPreferenceUtils preferences = SharedPreferenceUtils.getInstance();

        @Override
        public void onPurchaseSuccess() {
            Toast.makeText(context, "All premium options enabled !!!", Toast.LENGTH_LONG).show();
            preferences.putSPBoolean(R.string.state_adfree, true);
            PaperBoyContext.getEventBus().post(new SidebarEvent(BusEventType.TOGGLE_BUY_ADS));
            // Price, currency, name and id are fixed literals, whatever SKU was actually bought.
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(1.99))
                    .putCurrency(Currency.getInstance("USD"))
                    .putItemName("6 Months subscription")
                    .putItemType("inapp")
                    .putItemId("ad_free")
                    .putSuccess(true));
        }

        @Override
        public void onAlreadyPurchased() {
            Toast.makeText(context, "Looks like you have already purchased this item. Thanks again" +
                    " !!! ", Toast.LENGTH_LONG).show();
            // Sets the flag like success does but posts no sidebar event.
            preferences.putSPBoolean(R.string.state_adfree, true);

        }

        @Override
        public void onPurchaseFailed() {
            Toast.makeText(context, "Something went wrong while processing this request. Please " +
                    "try again.", Toast.LENGTH_LONG).show();
            // Writes false, so a true value stored earlier is replaced.
            preferences.putSPBoolean(R.string.state_adfree, false);

        }
    };

    /**
     * The cast requires an Activity; the checkout is started here so later whenReady calls have a
     * running checkout to wait on.
     */
    public IapUtils(Context context) {
        this.context = context;
        this.checkout = Checkout.forActivity(((Activity) context), PaperBoyContext.getContext()
                .getBilling());
        checkout.start();
    }

    /**
     * Maps library results onto purchaseCallback: success goes to onPurchaseSuccess, error 7 to
     * onAlreadyPurchased, any other error code to onPurchaseFailed.
     */
    private RequestListener<Purchase> createPurchaseListener(final PurchaseCallback
                                                                      purchaseCallback) {
        return new RequestListener<Purchase>() {

            public void handlePurchase(@NotNull Purchase data) {
                purchaseCallback.onPurchaseSuccess();
            }

            @Override
            public void onError(int response, Exception e) {
                // response 7: the item is already owned
                if (response == 7) {
                    purchaseCallback.onAlreadyPurchased();
                } else {
                    purchaseCallback.onPurchaseFailed();
                }

            }

            @Override
            public void onSuccess(@NotNull Purchase purchase) {
                handlePurchase(purchase);
            }
        };
    }

    /**
     * Defers consumption until billing is ready; the listener receives the library's result.
     */
    private void consumePurchase(final @NonNull String token,
                                 final @NonNull RequestListener<Object> listener) {

        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@NonNull BillingRequests requests) {
                requests.consume(token, listener);
            }
        });
    }

    /**
     * Starts buying sku once billing is ready, through the purchase flow currently held by
     * checkout, which removeAds creates just before calling this; the payload is null.
     */
    private void purchaseSku(final Sku sku) {
        checkout.whenReady(new Checkout.EmptyListener() {

            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(sku, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * Loads all purchases with the ad_free SKU and consumes each purchase whose SKU is ad_free;
     * both consume outcomes reach empty handlers and are ignored.
     */
    public void consumeAdFreeToken() {
        final Inventory request = checkout.makeInventory();
        request.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus("inapp", "ad_free"), new Inventory.Callback() {

            @Override
            public void onLoaded(Inventory.Products products) {
                // The in-app product's purchases list drives the loop below.
                product = products.get("inapp");
                for (Purchase purchase : product.getPurchases()) {
                    if (purchase.sku.equalsIgnoreCase("ad_free")) {
                        consumePurchase(purchase.token, new RequestListener<Object>() {
                            @Override
                            public void onSuccess(@NotNull Object object) {

                            }

                            @Override
                            public void onError(int response, Exception e) {

                            }
                        });
                    } else {
                        // Shown once per purchase of another SKU, so two such purchases give two
                        // toasts and an empty list gives none.
                        CustomToast.makeText(context, "AD FREE product is not purchased !! ", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * The caller's callback receives both subscription SKUs and ad_free, with all purchases
     * loaded.
     */
    public void getProducts(Inventory.Callback callback) {
        final List<String> skus = Arrays.asList("subs_6_months", "subs_3_months");
        Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        request.loadSkus("subs", skus);
        request.loadSkus("inapp", "ad_free");

        checkout.makeInventory().load(request, callback);
    }

    /**
     * Looks up skuCode under productType, then either starts a purchase or, when already owned,
     * restores ad-free state directly.
     */
    public void removeAds(final String productType, final String skuCode) {

        Answers.getInstance().logCustom(new CustomEvent("Tried to purchase"));

        Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        request.loadSkus(productType, skuCode);
        checkout.makeInventory().load(request, new Inventory.Callback() {

            @Override
            public void onLoaded(Inventory.Products products) {

                product = products.get(productType);
                for (Sku sku : product.getSkus()) {

                    // Case-insensitive, so "AD_FREE" matches "ad_free"; every loaded SKU is
                    // checked.
                    if (sku.id.code.equalsIgnoreCase(skuCode)) {
                        // verify if the SKU is not yet purchased
                        if (product.getPurchaseInState(sku, Purchase.State.PURCHASED) == null) {
                            // Destroying first means a flow left by an earlier call is replaced by
                            // one bound to purchaseCallback.
                            checkout.destroyPurchaseFlow();
                            checkout.createPurchaseFlow(createPurchaseListener(purchaseCallback));
                            purchaseSku(sku);
                        } else {
                            L.i("SKU ALREADY PURCHASED !!!");
                            // Owned already: the flag is set and both sidebar and UI events are
                            // posted without any purchase flow.
                            SharedPreferenceUtils.getInstance().putSPBoolean(R.string.state_adfree, true);
                            PaperBoyContext.getEventBus().post(new SidebarEvent(BusEventType.TOGGLE_BUY_ADS));
                            PaperBoyContext.getEventBus().post(new BusUiEvent(BusEventType.REMOVE_ADS));
                        }
                    }
                }
            }
        });
    }

    /**
     * Derives premium status: true if ad_free or a listed subscription is in PURCHASED state,
     * otherwise false.
     */
    public void syncPurchases() {
        Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        // Only subs_6_months is requested here; the loop below also accepts subs_3_months if it
        // appears among the loaded SKUs.
        request.loadSkus("subs", "subs_6_months");
        request.loadSkus("inapp", "ad_free");
        checkout.makeInventory().load(request, new Inventory.Callback() {

            @Override
            public void onLoaded(Inventory.Products products) {
                Inventory.Product subs = products.get("subs");
                Inventory.Product inapp = products.get("inapp");
                // Starts false so no matching purchase means not premium; the loops only ever set
                // it to true.
                boolean userPremium = false;
                for (Sku sku : inapp.getSkus()) {
                    if (sku.id.code.equalsIgnoreCase("ad_free") && inapp.getPurchaseInState
                            (sku, Purchase.State.PURCHASED) != null) {
                        userPremium = true;
                    }
                }
                for (Sku sku : subs.getSkus()) {
                    if ((sku.id.code.equalsIgnoreCase("subs_6_months") || sku.id.code.equalsIgnoreCase("subs_3_months"))
                            && subs.getPurchaseInState(sku, Purchase.State.PURCHASED) != null) {
                        userPremium = true;
                    }
                }
                SharedPreferenceUtils sp = SharedPreferenceUtils.getInstance();
                // Example: ad_free unowned but subs_6_months purchased yields true, so the flag is
                // written true and TOGGLE_BUY_ADS posted; the false branch posts nothing.
                if (userPremium == false) {
                    sp.putSPBoolean(R.string.state_adfree, false);
                } else {
                    sp.putSPBoolean(R.string.state_adfree, true);
                    PaperBoyContext.getEventBus().post(new SidebarEvent(BusEventType.TOGGLE_BUY_ADS));
                }


            }
        });
    }

    /**
     * Outcomes of a purchase flow, invoked by the listener built in createPurchaseListener.
     */
    private interface PurchaseCallback {
        void onPurchaseSuccess();

        void onAlreadyPurchased();

        void onPurchaseFailed();
    }

}
