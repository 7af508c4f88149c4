/*
 * Binds Realm-backed articles to text-led rows with a thumbnail, and uses full-banner ad cells and
 * a footer for the other view types. Binding covers fonts, source, relative date, read styling,
 * the thumbnail and the id tags, but never the excerpt and never a fade-in. The thumbnail keeps
 * its layout size from the row layout, because no params or overlay are set here.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.CategoryInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.GlideRequestManager;
import com.google.android.gms.ads.AdSize;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;

/**
 * The adapter adds no fields of its own; all shared state comes from the base adapter.
 */
public class TextHeavyAdapter extends BaseArticleAdapter {

    @Override
    public void onBindViewHolder(BaseArticleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BaseArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TextHeavyAdapter(Context context, OrderedRealmCollection<ArticleInRealm> data,
                                   GlideRequestManager imageProvider, RealmDataStore repository) {
        // Images are requested through the given provider, so it must be non-null for rows that
        // load an image.
        super(context, data, true, imageProvider, repository);
    }

    /**
     * Ad cells get a full-banner container, article rows get the text-heavy layout with padding,
     * and an unknown type passes a null view to the holder.
     */
    public TextHeavyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case FOOTER:
                view = inflater.inflate(R.layout.article_list_footer, parent, false);
                break;
            case AD:
                view = createAdContainer(parent, AdSize.FULL_BANNER);
                break;
            case ARTICLE:
                view = inflater.inflate(R.layout.article_list_text_heavy_row, parent, false);
                applyPadding(view); // not needed for footer
                break;
            default:
                view = null;
                break;
        }
        return new TextHeavyViewHolder(view);
    }

    /**
     * Ad positions return before any article lookup. Every other field written below is set on
     * each path, so recycled rows are fully overwritten.
     */
    public void bindHolder(BaseArticleViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        // ad rows need no binding
        if (viewType == AD) {
            return;
        }

        ArticleInRealm article = getItem(position);
        viewHolder.headline.setTypeface(PaperBoyContext.getCondensedFont());
        viewHolder.pubDate.setTypeface(PaperBoyContext.getCondensedFont());
        viewHolder.source.setTypeface(PaperBoyContext.getCondensedFont());

        // A null or empty subscription name clears the source instead of keeping the previous
        // row's text.
        if (!TextUtils.isEmpty(article.getSubsName())) {
            viewHolder.source.setText(article.getSubsName());
        } else {
            viewHolder.source.setText(null);
        }

        setRelativeTime(viewHolder.pubDate, article.getPubDate());
        // Read styling runs first; loadImage leaves the color filter alone, so a read article's
        // thumbnail stays gray after loading.
        applyReadStyle(article, viewHolder);
        loadImage(article, viewHolder);

        // The tags hold the subscription id, the first category id (or null) and the article id.
        viewHolder.pubDate.setTag(article.getSubsId());

        // Only the first category's id is kept as a tag; with no category the tag is cleared.
        RealmList<CategoryInRealm> categories = article.getCategoryList();
        if (categories != null && categories.size() != 0) {
            viewHolder.source.setTag(categories.get(0).getId());
        } else {
            viewHolder.source.setTag(null);
        }

        viewHolder.headline.setTag(article.getArticleId());
        viewHolder.headline.setText(article.getTitle());
        // Autofit depends only on the adapter-wide flag.
        viewHolder.headline.setSizeToFit(autofitEnabled);
    }

    /**
     * This holder does not look up excerpt, and nothing in this adapter touches it.
     */
    protected class TextHeavyViewHolder extends BaseArticleViewHolder {
        public TextHeavyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.articleImage);
            headline = itemView.findViewById(R.id.headline);
            pubDate = itemView.findViewById(R.id.pubDate);
            source = itemView.findViewById(R.id.source);
            secondaryImage = itemView.findViewById(R.id.imageOverlay);
        }
    }

    /**
     * The article's image link is preferred, and the subscription image is the fallback. A load
     * happens only when a URL remains and the data store allows images for the subscription id.
     * Unlike the image-heavy rows, the excerpt is never shown, and the view's size and overlay are
     * left as inflated.
     */
    protected void loadImage(ArticleInRealm article, BaseArticleViewHolder viewHolder) {
        boolean shouldLoadImage = repository.shouldLoadImages(article.getSubsId());
        String imageUrl = article.getSubsImage();
        String supposedImageUrl = article.getImageLink();

        // Clearing first stops a recycled view from showing the last article's image.
        viewHolder.image.setImageDrawable(null);

        if (CommonUtils.isSet(supposedImageUrl)) { // use article image first
            imageUrl = supposedImageUrl;
        }

        if (CommonUtils.isSet(imageUrl) && shouldLoadImage) {
            // The id-derived color shows behind the thumbnail while the cross-faded load is in
            // progress.
            viewHolder.image.setBackgroundColor(ColorUtils.colorForText(article.getArticleId()));
            imageProvider.asDrawable().applyCacheOptions().load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.image);
        } else {
            // A load still pending for the previous article is cancelled first.
            imageProvider.clear(viewHolder.image);
            // Without an image, the thumbnail is a solid color computed from the article id.
            viewHolder.image.setImageDrawable(new ColorDrawable(ColorUtils.colorForText(article.getArticleId())));
        }
    }

    /**
     * Only the image and three texts are dimmed: 0.4 alpha plus the gray filter for read articles,
     * full alpha and no filter otherwise.
     */
    protected void applyReadStyle(ArticleInRealm article, BaseArticleViewHolder viewHolder) {
        if (!article.isUnread()) {
            viewHolder.image.setColorFilter(grayFilter);
            viewHolder.headline.setAlpha(0.4f);
            viewHolder.source.setAlpha(0.4f);
            viewHolder.pubDate.setAlpha(0.4f);
        } else {
            viewHolder.image.setColorFilter(null);
            viewHolder.headline.setAlpha(1.0f);
            viewHolder.source.setAlpha(1.0f);
            viewHolder.pubDate.setAlpha(1.0f);
        }
    }

}
