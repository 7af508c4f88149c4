/*
 * Fills an ad container with the in-app purchase offer: it inflates the ad row, sets its texts and
 * sends a tap to PurchaseActivity.
 */
package com.calberio.paperboy.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.PurchaseActivity;

/**
 * The app's own ad, shown in an ad container when no ad can be had: it offers the ad-free
 * purchase. Its views have ids of their own, as list rows look up theirs in the ad row too.
 */
public class OfflineAdHelper {

    public void showOfflineAd(Activity activity, LinearLayout container) {
        // Inflated with the container as parent but not attached, so its layout params suit the
        // container that addView puts it in below.
        View ad = activity.getLayoutInflater().inflate(R.layout.offline_ad, container, false);
        ((TextView) ad.findViewById(R.id.offline_ad_title)).setText(R.string.remove_ads);
        ((TextView) ad.findViewById(R.id.offline_ad_message)).setText(R.string.remove_ads_desc);
        ad.setOnClickListener(v -> activity.startActivity(new Intent(activity, PurchaseActivity.class)));
        // Removing earlier views first means repeated calls leave exactly one ad, and the
        // container is shown even if it was hidden.
        container.removeAllViews();
        container.addView(ad);
        container.setVisibility(View.VISIBLE);
    }
}
