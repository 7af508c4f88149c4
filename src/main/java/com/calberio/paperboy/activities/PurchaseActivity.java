/*
 * Shows the premium upgrade screen and fills in its prices once billing is ready. The activity
 * listens on the app's event bus only between onResume and onPause. When an IAP_READY event
 * arrives, it asks BillingManager for subscription and in-app product details. The callbacks write
 * the prices into hidden TextViews, make them visible and attach click listeners. A tap on a price
 * hands the product id and type back to BillingManager to start the purchase flow.
 */
package com.calberio.paperboy.activities;

import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;
import com.calberio.paperboy.billing.BillingManager;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.utils.CommonUtils;

import java.util.Currency;
import java.util.List;

public class PurchaseActivity extends ActionBarNoNavDrawerActivity {
    private BillingManager billing;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        initToolbar("Upgrade to premium");

        // Kept for the life of the activity, because both the price queries and the purchase
        // launches below go through this one instance.
        billing = new BillingManager(this);

        TextView benefitsTextView = findViewById(R.id.text);
        benefitsTextView.setText (Html.fromHtml ("<ul><li>&nbsp; Experience the entire app without any ads </li>" +
                " <li>&nbsp; Unlock additional themes including pure black </li>" +
                " <li>&nbsp; Customize your screen layouts to fit your reading styles </li>" +
                " <li>&nbsp; Unlock widget settings </li>" +
                " <li>&nbsp; Priority support </li><ul>" ));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Only unregisters a subscriber that is actually registered, so the call stays balanced
        // with the register in onResume.
        if(PaperBoyContext.getEventBus().isRegistered(this))
        {
            PaperBoyContext.getEventBus().unregister(this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration lasts only while the activity is in the foreground, so events posted while
        // it is paused are not delivered here.
        PaperBoyContext.getEventBus().register(this);
    }

    @Subscribe
    public void handleBusEvent(MessageEvent event)
    {
        // Every other event type is ignored. The two queries are independent, and each callback
        // fills in its own views.
        if (event.getType().equals(EventType.IAP_READY))
        {
            billing.querySubscriptions((responseCode, purchases) -> showSubscriptionPrices(responseCode, purchases));
            billing.queryInAppProducts((responseCode, purchases) -> showAdFreePrice(responseCode, purchases));
        }
    }

    private void showSubscriptionPrices(int responseCode, List purchases)
    {
        // 0 is the billing library's OK response code
        if (responseCode == 0)
        {
            // The raw list is cast to SkuDetails. A product id is matched without regard to case,
            // and ids other than the two subscriptions are skipped.
            for (SkuDetails json : (List<SkuDetails>)purchases) {
                if (json.getSku().equalsIgnoreCase("subs_3_months")) {
                    // Turns the quarterly price into a monthly one. For example, 8,990,000 micros
                    // divided by 3 × 1,000,000 gives about 2.997, which is then rounded to 2
                    // places for display.
                    final float price = json.getPriceAmountMicros() / (3 * 1000000.0f);
                    final TextView threeMonths = findViewById(R.id.subs_3_months);
                    threeMonths.setText(Html.fromHtml(String.format("<h2><b> %s %s </b></h2> <br> per month <br><br> Billed %s ", getCurrencySymbol(json.getPriceCurrencyCode()), CommonUtils.roundFloat(price, 2), "quarterly")));
                    threeMonths.setOnClickListener(view -> purchaseSubscription(json, view));
                    threeMonths.setVisibility (View.VISIBLE);
                }
                else if (json.getSku().equalsIgnoreCase("subs_6_months")) {
                    // The same conversion over six months, so 17,990,000 micros becomes about
                    // 2.998 per month.
                    final float price = json.getPriceAmountMicros() / (6 * 1000000.0f);
                    final TextView sixMonths = findViewById(R.id.subs_6_months);
                    sixMonths.setText(Html.fromHtml(String.format("<h2><b> %s %s </b></h2> <br> per month <br><br> Billed %s ", getCurrencySymbol(json.getPriceCurrencyCode()), CommonUtils.roundFloat(price, 2), "bi-yearly")));
                    sixMonths.setOnClickListener(view -> purchaseBilledSubscription(json, view));
                    sixMonths.setVisibility (View.VISIBLE);
                }
            }
        }
    }

    private void purchaseSubscription(SkuDetails json, View view) {
        billing.launchPurchase(json.getSku(), json.getType());
    }

    private void purchaseBilledSubscription(SkuDetails json, View view) {
        billing.launchPurchase(json.getSku(), json.getType());
    }

    private void showAdFreePrice(int responseCode, List purchases)
    {
        // 0 is the billing library's OK response code
        if (responseCode == 0)
        {
            final TextView adFree = findViewById(R.id.buy_ad_free);
            // Uses the first product's price string, which the billing library has already
            // formatted with its currency, so no symbol lookup is needed here.
            adFree.setText(Html.fromHtml(String.format("<h2><b> %s </b></h2> <br> Life time license", ((SkuDetails)purchases.get(0)).getPrice())));
            adFree.setOnClickListener(view -> purchaseAdFree(view));
            adFree.setVisibility (View.VISIBLE);
        }
    }

    private void purchaseAdFree(View view) {
        // The product id and type are fixed here rather than taken from the queried SkuDetails.
        billing.launchPurchase("ad_free", "inapp");
    }

    private String getCurrencySymbol(String currencyCode)
    {
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        // getSymbol depends on the device locale, so "USD" gives "$" in a US locale.
        Currency currency = Currency.getInstance(currencyCode);
        return currency.getSymbol();
    }
}
