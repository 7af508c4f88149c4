package com.calberio.paperboy.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.PurchaseActivity;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.debug.L;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

/**
 * Provide access to Facebook Ad
 */
public class NativeAdUtils {
    /**
     * There is one shared instance; getInstance creates it and starts loading on the first call
     * only.
     */
    private static NativeAdUtils instance = null;
    private final String placementId = "YOUR_PLACEMENT_ID";
    private NativeAdsManager adsManager = null;
    /**
     * Starts as true, so no ad is shown until the listener reports a successful load.
     */
    private boolean adUnavailable = true;

    /**
     * Constructor of NativeAdUtils
     */
    private NativeAdUtils() {
        // Asks for a buffer of 5 ads, shown one at a time through nextNativeAd.
        adsManager = new NativeAdsManager(PaperBoyContext.getContext(), placementId, 5);
        adsManager.setListener(createListener());
    }

    /**
     * Creates a listener for NativeAdsManager to check if a new ad is loaded successfully or not.
     *
     * @return NativeAd Manager listener.
     */
    private NativeAdsManager.Listener createListener() {
        return new NativeAdsManager.Listener() {

            @Override
            public void onAdError(AdError adError) {
                adUnavailable = true;
                L.i("AD ERROR = " + adError.getErrorMessage());
            }

            @Override
            public void onAdsLoaded() {
                adUnavailable = false;
                L.i("AD LOADING COMPLETED");
            }
        };
    }

    /**
     * Get instance of the NativeAdUtils, which loads 5 ads in the buffer
     *
     * @return instance of NativeAdUtils
     */
    public static NativeAdUtils getInstance() {
        if (instance == null) {
            instance = new NativeAdUtils();
            instance.loadAds();
        }
        return instance;
    }

    /**
     * Checks if an ad is available.
     *
     * @return true if ad is available. otherwise false.
     */
    public boolean isAdAvailable() {
        return !adUnavailable;
    }

    /**
     * Load ads into the buffer.
     */
    public void loadAds() {
        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        // Auto refresh is turned off, so the buffer is filled again only when showNativeAd finds
        // it empty.
        adsManager.disableAutoRefresh();
    }

    /**
     * Shows the next ad from the buffer.
     *
     * @param layoutId        the id of layout that shows the ad.
     * @param parent          the parent layout that houses the ad layout
     * @param context         application context.
     *
     * @return true if ad is shown otherwise false.
     */
    public boolean showNativeAd(@LayoutRes int layoutId, LinearLayout parent, final Context context) {
        // Returns false without touching parent while no ads are loaded.
        if (adUnavailable) {
            return false;
        }
        NativeAd nextNativeAd = adsManager.nextNativeAd();
        // A null ad means the buffer is used up: the flag is reset and a reload starts, and no ad
        // is shown until onAdsLoaded sets the flag again.
        if (nextNativeAd == null) {
            adUnavailable = true;
            adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            adsManager.setListener(createListener());
            return false;
        } else if (!nextNativeAd.isAdLoaded()) {
            return false;
        } else {
            Context mContext = PaperBoyContext.getContext();

            // Both resource strings must hold numbers, or parsing throws.
            int numberOfColumns = Integer.parseInt(mContext.getString(R.string.articleGridNumColumn));
            float mHeightMultiplier = Float.parseFloat(mContext.getString(R.string.imageHeightMultiplier));
            // The media height is one grid column's width times the multiplier; for example, a
            // width of 1080 with 3 columns and a multiplier of 0.75 gives 360 * 0.75 = 270.
            int imageHeight = (int) (((float) (PaperBoyContext.getDisplayWidth() / numberOfColumns)) * mHeightMultiplier);

            // Inflate the Ad view and add it into the ad container.
            LinearLayout adView = (LinearLayout) LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            parent.addView(adView);
            // The container is made visible because it may have been hidden while no ad was
            // available.
            parent.setVisibility(View.VISIBLE);

            ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
            Button mBtnSponsored = (Button) adView.findViewById(R.id.sponsored);

            LinearLayout mLLSponsored = (LinearLayout) adView.findViewById(R.id.sponsored_icon);
            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
            // Clicks are handled by the ad through registerViewForInteraction on the whole ad
            // view, not by this button.
            nativeAdCallToAction.setClickable(false);

            //To show the Facebook icon for AdChoices dropdown option.
            AdChoicesView adChoicesView = new AdChoicesView(mContext, nextNativeAd, true);
            mLLSponsored.addView(adChoicesView);

            nativeAdTitle.setTypeface(PaperBoyContext.getCondensedFont());
            nativeAdBody.setTypeface(PaperBoyContext.getLightFont());
            nativeAdCallToAction.setTypeface(PaperBoyContext.getLightFont());
            mBtnSponsored.setTypeface(PaperBoyContext.getRegularFont());

            // Set the Text.
            nativeAdCallToAction.setText(nextNativeAd.getAdCallToAction());
            nativeAdTitle.setText(nextNativeAd.getAdTitle());

            // An empty body is hidden instead of leaving a blank line.
            if (TextUtils.isEmpty(nextNativeAd.getAdBody())) {
                nativeAdBody.setVisibility(View.GONE);
            } else {
                nativeAdBody.setText(nextNativeAd.getAdBody());
            }

            // Downloading and setting the ad icon.
            NativeAd.Image adIcon = nextNativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            // Download and setting the cover image.
            nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
            nativeAdMedia.setNativeAd(nextNativeAd);

            nextNativeAd.registerViewForInteraction(adView);

            mBtnSponsored.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PurchaseActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(i);
                }
            });

            return true;
        }
    }
}
