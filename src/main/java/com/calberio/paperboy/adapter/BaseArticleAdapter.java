/*
 * Base for the Realm-backed article lists: it maps adapter positions to stories while mixing in ad
 * slots, and it builds ad containers. It also offers helpers for read toggling, relative times,
 * padding and fade-in. getItemViewType, getItemCount and getItem all use the same rule (first ad
 * at position 3, then every adFrequency rows), so row positions and story indexes stay in step.
 * The ad frequency is read from remote config once in the constructor, while the enabled flag is
 * checked on each call. Subclasses create and bind the holders, and holders forward clicks and
 * long presses to clickListener with their layout position.
 */
package com.calberio.paperboy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.GlideRequestManager;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.OfflineAdHelper;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.RemoteConfigManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import me.grantland.widget.AutofitTextView;

/**
 * Base adapter with common functionality
 */
public abstract class BaseArticleAdapter extends RealmRecyclerViewAdapter<ArticleInRealm, BaseArticleAdapter.BaseArticleViewHolder> {

    public static final int ARTICLE = 0;
    public static final int AD = 1;
    public static final int FOOTER = 2;
    /**
     * Serves as both the position of the first ad and the limit the frequency must exceed before
     * any ads are shown.
     */
    protected final int AD_START_POSITION = 3;
    protected OnItemClickListener clickListener;
    protected LayoutInflater inflater;
    protected ColorMatrixColorFilter grayFilter;
    protected Context context;
    protected GlideRequestManager imageProvider;
    protected RealmDataStore repository;
    protected boolean autofitEnabled;
    protected HtmlUtils htmlUtils;
    /**
     * Holds the same collection handed to the Realm adapter; getItemCount reads its size directly.
     */
    protected OrderedRealmCollection<ArticleInRealm> collection;
    private RemoteConfigManager settings;
    /**
     * Read once at construction, so a later remote config change reaches only adapters built after
     * it.
     */
    private int adFrequency;

    public BaseArticleAdapter(Context context, OrderedRealmCollection<ArticleInRealm> data, boolean autoUpdate,
                              GlideRequestManager imageProvider, RealmDataStore repository) {
        super(data, autoUpdate);
        this.context = context;
        this.collection = data;
        this.imageProvider = imageProvider;
        this.repository = repository;
        htmlUtils = new HtmlUtils();
        inflater = LayoutInflater.from(context);
        settings = RemoteConfigManager.getInstance();
        adFrequency = settings.getListAdFrequency();
        ColorMatrix cm = new ColorMatrix();
        // Zero saturation turns the matrix into a grayscale filter, which subclasses apply to read
        // items.
        cm.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(cm);
        autofitEnabled = Preferences.getInstance().getBoolean(R.string.pref_autofit_flag, false);
    }

    @Override
    public int getItemViewType(int position) {

        // An ad goes wherever position mod adFrequency is 3. With a value of 10, that is positions
        // 3, 13, 23. With a value of 3 or less (zero included) no ads appear. The ad slot is added
        // between the stories (see getItemCount and getItem), so every story keeps a row.
        if (showsListAds() && position % adFrequency == AD_START_POSITION) {
            return AD;
        } else {
            return ARTICLE;
        }
    }

    @Override
    public int getItemCount() {
        // A null collection shows as an empty list. An ad slot is added before the 4th story and
        // then before every (adFrequency - 1)th, so each slot has a story after it.
        int stories = collection != null ? collection.size() : 0;
        // With adFrequency 10 and 13 stories: (13 - 3 - 1) / 9 + 1 = 2 ad slots, so 15 rows with
        // ads at 3 and 13. With 4 stories there is one slot, at 3, and the 4th story sits at 4.
        // With 3 or fewer stories no slot is added.
        return stories + (showsListAds() && stories > AD_START_POSITION ? (stories - AD_START_POSITION - 1) / (adFrequency - 1) + 1 : 0);
    }

    /**
     * The story at an adapter position, past the ad slots before it. Null for an ad slot or a
     * position past the stories (such as a footer row).
     */
    @Override
    public ArticleInRealm getItem(int position) {
        if (getItemViewType(position) == AD) {
            return null;
        }
        // Subtracts the ad slots before the position. With adFrequency 10, position 14 gives (14 -
        // 3 - 1) / 10 + 1 = 2, so it maps to story 12, and position 2 maps to story 2 unchanged.
        return super.getItem(position - (showsListAds() && position > AD_START_POSITION ? (position - AD_START_POSITION - 1) / adFrequency + 1 : 0));
    }

    /**
     * Requiring a frequency above 3 also keeps the formulas safe: with it false, the short-circuit
     * stops getItemCount dividing by adFrequency - 1 (zero at 1) and getItemViewType taking a
     * modulo by zero.
     */
    private boolean showsListAds() {
        return settings.isListAdEnabled() && adFrequency > AD_START_POSITION;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * DateUtils turns the millisecond timestamp into text relative to now, such as "5 minutes
     * ago".
     */
    protected void setRelativeTime(TextView view, long timestamp) {

        if (!TextUtils.isEmpty(Long.toString(timestamp))) {
            CharSequence ago = DateUtils.getRelativeTimeSpanString(timestamp);
            view.setText(ago.toString());
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Vibrates for 150 ms and stores the flipped unread flag through the repository. The position
     * must be a story row, since getItem returns null for an ad slot.
     */
    public void toggleRead(int position) {

        CommonUtils.vibrate(context, 150);
        ArticleInRealm article = getItem(position);
        repository.setArticleUnread(article.getArticleId(), !article.isUnread());
    }

    /**
     * setPadding takes raw pixels, so every side gets 8 px, and only on API 21 and later.
     */
    protected void applyPadding(View v) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            v.setPadding(8, 8, 8, 8);
        }
    }

    /**
     * The inflated ad_container root must be a LinearLayout for the banner to be added. Online, a
     * banner with the given size and the resource ad unit id is added and loaded. Offline, the
     * offline ad helper fills native_ad_container, which needs the adapter to have been built with
     * an Activity context.
     */
    protected View createAdContainer(ViewGroup parent, AdSize adSize) {

        View v = inflater.inflate(R.layout.ad_container, parent, false);
        if (NetworkUtils.isNetworkAvailable(context)) {
            AdView banner = new AdView(context);
            banner.setAdSize(adSize);
            banner.setAdUnitId(context.getResources().getString(R.string.admob_stories_banner_ad));
            ((LinearLayout) v).addView(banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);
            banner.setAdListener(createAdListener(banner));
        } else {
            LinearLayout nativeAdContainer = v.findViewById(R.id.native_ad_container);
            new OfflineAdHelper().showOfflineAd((Activity) context, nativeAdContainer);
        }
        return v;
    }

    /**
     * A loaded banner is made visible; a failed load only reaches the default handler, so the
     * container is left as it is.
     */
    protected AdListener createAdListener(AdView banner) {
        return new AdListener() {

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad( int errorCode ) {
                super.onAdFailedToLoad(errorCode);
            }
        };
    }

    protected void fadeIn(View itemView) {

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        itemView.startAnimation(anim);
    }

    /**
     * Registers itself for both click and long press on the row; subclasses fill in the view
     * fields their layout has.
     */
    public abstract class BaseArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView image;
        public ImageView secondaryImage;
        public TextView pubDate;
        public AutofitTextView headline;
        public TextView excerpt;
        public TextView source;

        public BaseArticleViewHolder(View itemView) {

            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick( View v ) {

            if (clickListener != null) {

                // The layout position counts ad slots as rows, so a listener must go through
                // getItem to reach the story.
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick( View v ) {

            if (clickListener != null) {

                return clickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returning false leaves the long press unconsumed, so releasing the touch also fires
            // onClick; the listener returns true once it has handled the long press.
            return false;
        }
    }
}
