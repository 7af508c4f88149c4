/*
 * Binds a Realm-backed list of articles into list rows and puts native ad rows at positions set by
 * remote config. getItemViewType picks the row kind. getView inflates through newView on first
 * use, caches child views in an ArticleViewHolder set as the row tag, then binds text, read-state
 * dimming and images. The layout style, read once from preferences, picks the row layout and
 * decides whether action buttons are wired; images are bound unless the style is "TXT_ONLY".
 * Action taps find their article through the view tag and post bus events, share, or toggle the
 * saved state, after which notifyDataSetChanged rebinds the rows.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.customviews.CustomToast;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.eventbus.ArticleEvent;
import com.calberio.paperboy.eventbus.BusEventType;
import com.calberio.paperboy.eventbus.BusTapeEvent;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.CategoryInRealm;
import com.calberio.paperboy.realm.RealmUtils;
import com.calberio.paperboy.realm.SettingsOverrideInRealm;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.ImageUtils;
import com.calberio.paperboy.utils.MaterialFadeInBitmapDisplayer;
import com.calberio.paperboy.utils.NativeAdUtils;
import com.calberio.paperboy.utils.RemoteConfigSettings;
import com.calberio.paperboy.utils.ScrimUtils;
import com.calberio.paperboy.utils.SharedPreferenceUtils;
import com.f2prateek.progressbutton.ProgressButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;
import io.realm.RealmList;

public class ArticleListAdapter extends RealmBaseAdapter<ArticleInRealm> {

    /**
     * Row kinds used by getItemViewType and newView; because getViewTypeCount reports 3, the
     * ListView keeps a separate recycle pool for each kind.
     */
    public static final int ARTICLE_TYPE = 0;
    public static final int AD_TYPE = 1;
    public static final int NEXT_TYPE = 2;

    public final int AD_START_POSITION = 3;
    /**
     * Read from remote config in the constructor and used as the modulus in getItemViewType, so it
     * must be positive, and it must be greater than AD_START_POSITION for the remainder ever to
     * equal it.
     */
    public int AD_FREQUENCY;


    private final int adStartCount = AD_START_POSITION;
    private final Context context;
    private final LayoutInflater inflater;
    private final String layoutStyle;
    private final ImageLoader imageLoader;
    private final OrderedRealmCollection<ArticleInRealm> articles;
    /**
     * Zero-saturation color matrix that applyReadState puts on both images of a read article.
     */
    private final ColorMatrixColorFilter grayscaleFilter;

    private ImageUtils imageUtils;
    private RealmUtils realmUtils;
    private UserProfile userProfile;
    private RemoteConfigSettings remoteConfig;
    private NativeAdUtils nativeAdUtils;

    /**
     * Created once per adapter from the raw save sound and started again on each save tap when the
     * save-sound preference is on.
     */
    private MediaPlayer savePlayer;
    /**
     * Only set in the "PIC" style, and the one instance is shared by every article image so all
     * rows get the same image height.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;

    public ArticleListAdapter(Context context, OrderedRealmCollection<ArticleInRealm> data, ImageLoader loader, RealmUtils utils) {
        super(context, data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.articles = data;
        this.realmUtils = utils;
        this.savePlayer = MediaPlayer.create(context, R.raw.save_sound);
        this.remoteConfig = new RemoteConfigSettings();
        this.AD_FREQUENCY = remoteConfig.getListAdFrequency();
        this.imageUtils = new ImageUtils();
        // Read only here, so a changed layout preference takes effect only in a new adapter.
        this.layoutStyle = SharedPreferenceUtils.getInstance().getSPString(R.string.pref_layout_style, "PIC");
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        this.grayscaleFilter = new ColorMatrixColorFilter(cm);
        this.imageLoader = loader;

        if (layoutStyle.equals("PIC")) {
            // Image height is the width of one grid column times the multiplier resource; for
            // example, a 1080 px display, 2 columns and a multiplier of 0.6 give 540 * 0.6 = 324
            // px.
            int articleGridColumns = Integer.parseInt(context.getString(R.string.articleGridNumColumn));
            float imageHeightPercentage = Float.parseFloat(context.getString(R.string.imageHeightMultiplier));
            int imageHeight = (int) (((PaperBoyContext.getDisplayWidth() / articleGridColumns) * imageHeightPercentage));

            imageLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        }

        this.userProfile = new UserProfile();
        this.nativeAdUtils = NativeAdUtils.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        boolean isAdActive = remoteConfig.isListAdEnabled();

        // An ad row needs three things: the position matching the offset, ads enabled remotely,
        // and an ad available. With AD_FREQUENCY 10, position 13 gives 13 % 10 = 3 and becomes an
        // ad, while position 12 stays an article. Because getCount reports only the article count,
        // an ad row takes the place of the article at that index.
        return (position % AD_FREQUENCY == adStartCount & isAdActive) && nativeAdUtils.isAdAvailable() ? AD_TYPE : ARTICLE_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, since the ListView indexes its
        // recycler by type.
        return 3;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    /**
     * Inflates the row for the kind at this position without binding article data; for an ad it
     * also passes the new container to NativeAdUtils to fill.
     */
    public View newView(ViewGroup parent, int position) {
        View rootView = null;
        switch (getItemViewType(position)) {
            case ARTICLE_TYPE: {
                if (layoutStyle.equals("PIC")) {
                    rootView = inflater.inflate(R.layout.article_list_image_heavy_row, parent, false);

                    applyPadding(rootView);
                } else {
                    if (layoutStyle.equals("TXT")) {
                        rootView = inflater.inflate(R.layout.article_list_text_heavy_row, parent, false);
                    } else {
                        rootView = inflater.inflate(R.layout.article_list_text_only_row, parent, false);
                    }
                }
                break;
            }
            case AD_TYPE: {
                rootView = inflater.inflate(R.layout.ad_container, parent, false);
                nativeAdUtils.showNativeAd(rootView, context);

                break;
            }
            case NEXT_TYPE: {
                rootView = inflater.inflate(R.layout.article_list_footer, parent, false);
                break;
            }
            default:
                break;
        }

        return rootView;
    }

    private void applyPadding(View rootView) {
        // The 8 px padding on each side is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setPadding(8, 8, 8, 8);
        }
    }

    /**
     * The ListView hands back a convertView only for the same view type, so on an article row the
     * recycled view's tag is always an ArticleViewHolder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        switch (getItemViewType(position)) {
            case ARTICLE_TYPE: {
                final ArticleInRealm article = articles.get(position);
                ArticleViewHolder viewHolder;
                if (convertView == null) {
                    // On first use the row is inflated and its child lookups are cached in a
                    // holder stored as the row tag.
                    rootView = newView(parent, position);

                    viewHolder = new ArticleViewHolder();
                    viewHolder.sourceImage = (ImageView) rootView.findViewById(R.id.sourceImage);
                    viewHolder.articleImage = (ImageView) rootView.findViewById(R.id.articleImage);
                    viewHolder.headline = (TextView) rootView.findViewById(R.id.headline);
                    viewHolder.pubDate = (TextView) rootView.findViewById(R.id.pubDate);
                    viewHolder.source = (TextView) rootView.findViewById(R.id.source);
                    viewHolder.progressButton = (ProgressButton) rootView.findViewById(R.id.progress);

                    rootView.setTag(viewHolder);
                } else {
                    viewHolder = (ArticleViewHolder) convertView.getTag();
                    rootView = convertView;
                }

                // The action views are looked up and rewired on every bind. Tagging each one with
                // the current article lets the shared click logic find the article that a recycled
                // row shows now.
                if (layoutStyle.equals("PIC")) {
                    viewHolder.summaryAction = (TextView) rootView.findViewById(R.id.action_summary);
                    viewHolder.shareAction = (TextView) rootView.findViewById(R.id.action_share);
                    viewHolder.saveAction = (TextView) rootView.findViewById(R.id.action_save);
                    viewHolder.imageOverlay = (ImageView) rootView.findViewById(R.id.imageOverlay);

                    viewHolder.saveAction.setTag(article);
                    viewHolder.shareAction.setTag(article);
                    viewHolder.summaryAction.setTag(article);

                    viewHolder.summaryAction.setOnClickListener(createClickListener());
                    viewHolder.saveAction.setOnClickListener(createClickListener());
                    viewHolder.shareAction.setOnClickListener(createClickListener());
                }

                viewHolder.headline.setTypeface(PaperBoyContext.getCondensedFont());
                viewHolder.pubDate.setTypeface(PaperBoyContext.getCondensedFont());
                viewHolder.source.setTypeface(PaperBoyContext.getCondensedFont());

                // Concatenation turns the timestamp into text so setRelativeTime can test it for
                // emptiness before parsing it.
                String pubDate = article.getPubDate() + "";
                String sourceName = article.getSubsName();

                if (!TextUtils.isEmpty(sourceName)) {
                    viewHolder.source.setText(sourceName);
                } else {
                    // Clearing the text keeps a recycled row from showing the previous article's
                    // source name.
                    viewHolder.source.setText(null);
                }

                setRelativeTime(viewHolder.pubDate, pubDate);
                applyReadState(article, viewHolder);

                // Only the text-only style skips image binding; "PIC" and "TXT" rows both load
                // images.
                if (!layoutStyle.equals("TXT_ONLY")) {
                    bindImages(article, viewHolder);
                }

                // Ids ride along as tags on the text views: the subscription id on the date, the
                // first category id on the source, and the article id on the headline.
                viewHolder.pubDate.setTag(article.getSubsId());
                RealmList<CategoryInRealm> categories = article.getCategoryList();
                // The first category's id goes on the source view when the article has at least one
                // category; otherwise the tag is cleared.
                if (categories != null && categories.size() != 0) {
                    viewHolder.source.setTag(categories.get(0).getId());
                } else {
                    viewHolder.source.setTag(null);
                }

                viewHolder.headline.setTag(article.getArticleId());
                viewHolder.headline.setText(article.getTitle());

                if (layoutStyle.equals("PIC")) {
                    // The SAVED/SAVE label follows the Realm state; toggleSaved calls
                    // notifyDataSetChanged, so this runs again after each save tap.
                    if (article.isSaved()) {
                        viewHolder.saveAction.setText("SAVED");
                        viewHolder.saveAction.setTextColor(context.getResources().getColor(R.color.teal_blue));
                    } else {
                        viewHolder.saveAction.setText("SAVE");
                    }
                }
                break;
            }
            case AD_TYPE: {
                // Ad rows are inflated anew on every bind and convertView is ignored, so
                // NativeAdUtils fills a new container each time.
                rootView = newView(parent, position);

                break;
            }
            case NEXT_TYPE: {

                break;
            }
        }

        return rootView;
    }

    /**
     * Loads the subscription icon and the main article image, and respects the per-subscription
     * setting on whether images are loaded.
     */
    private void bindImages(final ArticleInRealm article, final ArticleViewHolder holder) {

        SettingsOverrideInRealm settingsOverrideInRealm = realmUtils.getSettingsOverrideForId(article.getSubsId());
        // With no stored override for the subscription, a default config is built in memory from
        // the article id.
        if (settingsOverrideInRealm == null) {
            settingsOverrideInRealm = new SettingsOverrideInRealm();
            settingsOverrideInRealm.loadDefaultConfig(article.getArticleId());
        }

        boolean shouldLoadImage = settingsOverrideInRealm.shouldLoadImage();

        String defaultImage = article.getSubsImage();
        String rssImage = article.getImageLink();
        DisplayImageOptions.Builder builder = imageUtils.getDisplayImagebuilder();

        // Read articles fade in with the library's displayer and unread ones with
        // MaterialFadeInBitmapDisplayer; both run for 1500 ms.
        if (!article.isUnread()) {
            builder.displayer(new FadeInBitmapDisplayer(1500, true, true, false));
        } else {
            builder.displayer(new MaterialFadeInBitmapDisplayer(1500, true, true, false));
        }
        // Clears the recycled row's old bitmap so it is not shown while the new image loads.
        holder.articleImage.setImageDrawable(null);

        // A missing or invalid article image link falls back to the subscription image, so the
        // feed's icon can fill the main image slot.
        rssImage = CommonUtils.isValidImageUrl(rssImage) ? rssImage : defaultImage;
        if (CommonUtils.isValidImageUrl(defaultImage) && shouldLoadImage) {
            imageLoader.displayImage(defaultImage, holder.sourceImage);
            holder.sourceImage.setVisibility(View.VISIBLE);
        } else {
            holder.sourceImage.setVisibility(View.GONE);
        }

        if (layoutStyle.equals("PIC")) {
            holder.articleImage.setLayoutParams(imageLayoutParams);
            // In the image-heavy layout, a cubic gradient scrim anchored at the bottom is laid
            // over the picture.
            holder.imageOverlay.setBackgroundDrawable(ScrimUtils.makeCubicGradientScrimDrawable(-301989888, 8, Gravity.BOTTOM));
        }

        // Both checks must pass. When images are turned off for the subscription, the row gets a
        // color block even if it has a valid link.
        if (CommonUtils.isValidImageUrl(rssImage) && shouldLoadImage) {
            final String imageLink = rssImage;
            imageLoader.displayImage(rssImage, holder.articleImage,
                    builder.build(), createImageListener(holder, imageLink), createProgressListener(holder));
        } else {
            // No image available - set a color as the background to show, and cancel a load still
            // pending for the previous article
            imageLoader.cancelDisplayTask(holder.articleImage);
            holder.articleImage.setImageDrawable(new ColorDrawable(ColorUtils.getRandomColor()));
        }
    }

    /**
     * Shows the progress button while a load runs. On start, failure and cancellation it paints
     * the background with the color ColorUtils gives for the link; a completed load only hides the
     * button.
     */
    private ImageLoadingListener createImageListener(final ArticleViewHolder holder, final String imageLink) {
        return new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressButton.setVisibility(View.VISIBLE);
                holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor(imageLink));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressButton.setVisibility(View.GONE);
                holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor(imageLink));

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.progressButton.setVisibility(View.GONE);
                holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor(imageLink));
            }
        };
    }

    private ImageLoadingProgressListener createProgressListener(final ArticleViewHolder holder) {
        return new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Zero values are skipped so the bar never gets a zero max. The max is raised to
                // current when the reported total is smaller; for example, current 5000 with total
                // 4000 shows a full bar.
                if (total != 0 && current != 0)
                    holder.progressButton.setProgressAndMax(current, Math.max(current, total));
            }
        };
    }

    /**
     * Read articles get grayscale images and 0.4 alpha text. Both branches set every property, so
     * a recycled row never keeps the previous article's dimming.
     */
    private void applyReadState(ArticleInRealm article, ArticleViewHolder holder) {

        if (!article.isUnread()) {
            holder.articleImage.setColorFilter(grayscaleFilter);
            holder.sourceImage.setColorFilter(grayscaleFilter);
            holder.headline.setAlpha(0.4f);
            holder.source.setAlpha(0.4f);
            holder.pubDate.setAlpha(0.4f);
        } else {
            holder.articleImage.setColorFilter(null);
            holder.sourceImage.setColorFilter(null);
            holder.headline.setAlpha(1f);
            holder.source.setAlpha(1f);
            holder.pubDate.setAlpha(1f);
        }
    }

    /**
     * The timestamp must be a decimal count of milliseconds, since Long.parseLong throws on any
     * other text; DateUtils renders it relative to the current time.
     */
    private void setRelativeTime(TextView pubdate, String timeStamp) {
        if (!TextUtils.isEmpty(timeStamp)) {
            pubdate.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(timeStamp)).toString());
            pubdate.setVisibility(View.VISIBLE);
        } else {
            pubdate.setVisibility(View.GONE);
        }
    }

    /**
     * Each listener reads its article from the tapped view's tag, so it acts on whatever article
     * the recycled row shows at the moment of the tap.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ArticleInRealm article = (ArticleInRealm) view.getTag();
                switch ((view.getId())) {
                    // Summary posts an event carrying the link, title and image link, to be
                    // handled by a subscriber on the event bus.
                    case R.id.action_summary: {
                        ArticleEvent summaryEvent = new ArticleEvent(BusEventType.ARTICLE_SUMMARY);

                        summaryEvent.setLink(article.getLink());
                        summaryEvent.setTitle(article.getTitle());
                        summaryEvent.setImage(article.getImageLink());

                        PaperBoyContext.getEventBus().post(summaryEvent);

                        break;
                    }
                    case R.id.action_share: {

                        CommonUtils.shareArticle(context, article);

                        break;
                    }
                    case R.id.action_save: {
                        toggleSaved(article);

                        // The save sound defaults to on and plays on every save tap, whether that
                        // tap saved or unsaved the article.
                        boolean playSaveSound = SharedPreferenceUtils.getInstance().getSPBoolean(R.string.pref_save_sound, true);
                        if (playSaveSound) {
                            savePlayer.start();
                        }

                        break;
                    }
                }
            }

        };
    }

    /**
     * With the default "POCKET" target, a successful shareToPocketApp ends the method without
     * changing Realm. If it fails, a toast is shown and the Realm toggle below runs instead.
     */
    private void toggleSaved(ArticleInRealm article) {

        String saveSite = SharedPreferenceUtils.getInstance().getSPString(R.string.pref_save_to, "POCKET");
        if (saveSite.equals("POCKET")) {
            if (CommonUtils.shareToPocketApp(context, article))
                return; // Do not proceed further we saved to Pocket already
            else
                CustomToast.showToast(context, "Pocket app not found !! Saving to feedly app.", Toast.LENGTH_SHORT);
        }
        String articleId = article.getArticleId();
        // The id sent on the bus is the text after the first space; for example, "feed/x abc123"
        // gives "abc123". With no space, indexOf returns -1 and substring(0) sends the whole id.
        int spaceIndex = articleId.indexOf(" ");

        if (!article.isSaved()) {
            // Saving also calls updateUnreadStatus with true before the saved flag is set, while
            // unsaving leaves the unread state as it was.
            realmUtils.updateUnreadStatus(article, true);

            realmUtils.updateSavedStatus(article, true);

            BusTapeEvent event = new BusTapeEvent(BusEventType.UPDATE_FEEDLY_MARK_ARTICLE_SAVED);
            event.setId(articleId.substring(spaceIndex + 1));

            PaperBoyContext.getEventBus().post(event);
        } else {
            realmUtils.updateSavedStatus(article, false);

            BusTapeEvent event = new BusTapeEvent(BusEventType.UPDATE_FEEDLY_MARK_ARTICLE_UNSAVED);
            event.setId(articleId.substring(spaceIndex + 1));

            PaperBoyContext.getEventBus().post(event);
        }

        // Rebinds every visible row so the save label and read dimming show the new Realm state.
        notifyDataSetChanged();
    }


    /**
     * Caches the child views of an article row; the action and overlay fields are only filled in
     * the "PIC" style.
     */
    private class ArticleViewHolder {
        ImageView sourceImage;
        ImageView articleImage;
        ImageView imageOverlay;
        TextView headline;
        TextView pubDate;
        TextView source;
        ProgressButton progressButton;
        TextView summaryAction;
        TextView shareAction;
        TextView saveAction;
    }
}
