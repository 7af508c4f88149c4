package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.interfaces.OnItemClickListener;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.RealmUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.NativeAdUtils;
import com.calberio.paperboy.utils.RemoteConfigSettings;
import com.calberio.paperboy.utils.SharedPreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import me.grantland.widget.AutofitTextView;

/**
 * Base for article lists backed by a Realm collection. It fixes the row types and ad placement,
 * and subclasses supply the holders and the binding.
 */
public abstract class ArticleRecyclerAdapter extends RealmRecyclerViewAdapter<ArticleInRealm, ArticleRecyclerAdapter.ArticleViewHolder> {
    protected static final int ARTICLE_TYPE = 0;
    public static final int AD_TYPE = 1;
    protected static final int NEXT_TYPE = 2;

    /**
     * Offset of the ad slot within each block of listAdFrequency rows.
     */
    protected final int AD_START_POSITION = 3;
    protected OrderedRealmCollection<ArticleInRealm> articleList;
    protected RealmUtils realmUtils;
    protected HtmlUtils htmlUtils;
    protected Context context;
    protected LayoutInflater inflater;
    protected OnItemClickListener clickListener;
    protected ColorMatrixColorFilter colorMatrixFilter;
    protected NativeAdUtils nativeAdUtils;
    private int listAdFrequency;
    private RemoteConfigSettings remoteConfigSettings;
    protected boolean autoFitFlag;


    public ArticleRecyclerAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<ArticleInRealm> data, boolean autoUpdate) {
        super(data, autoUpdate);
        this.context = context;
        // May be null. getItemCount then reports 0.
        articleList = data;
        realmUtils = new RealmUtils(Realm.getDefaultInstance());
        htmlUtils = new HtmlUtils();
        inflater = LayoutInflater.from(context);
        remoteConfigSettings = new RemoteConfigSettings();
        // Read once. It is used as a modulus in getItemViewType, and it must exceed
        // AD_START_POSITION for any ad to appear.
        listAdFrequency = remoteConfigSettings.getListAdFrequency();

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 gives a grayscale filter, shared by all rows.
        colorMatrix.setSaturation(0);
        colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        nativeAdUtils = NativeAdUtils.getInstance();

        SharedPreferenceUtils sharedPreferenceUtils = SharedPreferenceUtils.getInstance();
        autoFitFlag = sharedPreferenceUtils.getSPBoolean(R.string.pref_autofit_flag, false);
    }

    protected void adjustPaddingforCardViewIssue(View view) {
        // Applies only from API 21 upward. setPadding takes raw pixels, not dp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            view.setPadding(8, 8, 8, 8);
    }

    protected AdListener getAdListener(AdView adView) {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner stays at its layout visibility until an ad loads. A failure leaves it
                // unchanged.
                adView.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public int getItemCount() {
        // An ad slot is added before the 4th article and then before every (listAdFrequency - 1)th,
        // so each slot has an article after it.
        int articles = articleList != null ? articleList.size() : 0;
        return articles + (showsListAds() && articles > AD_START_POSITION ? (articles - AD_START_POSITION - 1) / (listAdFrequency - 1) + 1 : 0);
    }

    // An ad slot appears once every listAdFrequency items, at offset AD_START_POSITION
    @Override
    public int getItemViewType(int position) {
        // The modulus is taken only while ads show, so a zero frequency throws nothing. With
        // frequency 10, positions 3, 13, 23 and so on are ad rows, added between the articles.
        boolean isAdEnabled = showsListAds();
        return (isAdEnabled && (position % listAdFrequency) == AD_START_POSITION) ? AD_TYPE : ARTICLE_TYPE;
    }

    /**
     * The article at an adapter position, past the ad slots before it. Null for an ad slot.
     */
    @Override
    public ArticleInRealm getItem(int position) {
        if (getItemViewType(position) == AD_TYPE) {
            return null;
        }
        return super.getItem(position - (showsListAds() && position > AD_START_POSITION ? (position - AD_START_POSITION - 1) / listAdFrequency + 1 : 0));
    }

    private boolean showsListAds() {
        return remoteConfigSettings.isListAdEnabled() && listAdFrequency > AD_START_POSITION;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected View showAd(ViewGroup parent) {
        View view = inflater.inflate(R.layout.ad_container, parent, false);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.native_ad_container);
        // A native ad is tried first. A banner request is made only when no native ad was
        // displayed.
        boolean displayed = nativeAdUtils.showNativeAd(R.layout.ad_view_image, container, context);

        if (!displayed) {
            AdView adView = (AdView) view.findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(getAdListener(adView));
        }

        return view;
    }

    protected void showPubDate(TextView tv, long origDate) {
        if (!TextUtils.isEmpty(Long.toString(origDate))) {
            // origDate is epoch milliseconds, rendered relative to now, for example "3 hours ago".
            tv.setText(DateUtils.getRelativeTimeSpanString(origDate).toString());
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void toggleMarkAsRead(int position) {
        // Vibrates for 150 ms, then flips the stored unread flag. The position must be an
        // article's, not an ad slot's.
        CommonUtils.vibrate(context, 150);
        ArticleInRealm data = getItem(position);
        realmUtils.updateUnreadStatus(data, !data.isUnread());
    }

    /**
     * Base holder that registers both click and long-click on the row and forwards the adapter
     * position to clickListener.
     */
    public abstract class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public AutofitTextView title;
        public TextView source;
        public TextView excerpt;
        public TextView pubDate;
        public ImageView imageOverlay;
        public ImageView articleImage;

        public ArticleViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onClick(v, getPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) return clickListener.onLongClick(v, getPosition());
            // Returning false leaves the long press unconsumed, so the row can still deliver a
            // click on release; the listener returns true once it has handled the long press.
            return false;
        }
    }

}
