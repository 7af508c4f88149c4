/*
 * Binds Realm-backed articles to magazine rows whose image spans the full display width, with
 * medium-rectangle ad cells and a footer chosen by view type. The image height still comes from
 * one grid column's width times a resource multiplier. Binding follows a fixed order: fonts,
 * source, date, read styling, image or excerpt, tags, headline, fade-in. Article holders forward
 * their own clicks to the holder's click handling.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.calberio.paperboy.utils.GradientDrawableFactory;
import com.google.android.gms.ads.AdSize;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;

public class MagAdapter extends BaseArticleAdapter {
    /**
     * Template image size built once in the constructor; each bind copies it onto the image view.
     */
    protected ConstraintLayout.LayoutParams layoutParams;

    @Override
    public void onBindViewHolder(BaseArticleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BaseArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MagAdapter(Context context, OrderedRealmCollection<ArticleInRealm> data,
                      GlideRequestManager imageProvider, RealmDataStore repository) {
        super(context, data, true, imageProvider, repository);
        // The column count must parse as an integer and be non-zero; here it only affects the
        // height.
        int numColumn = Integer.parseInt(context.getString(R.string.articleGridNumColumn));
        float imageHeightMultiplier = Float.parseFloat(context.getString(R.string.imageHeightMultiplier));
        int imageHeight = (int) ((PaperBoyContext.getDisplayWidth() / numColumn) *
                imageHeightMultiplier);

        // Width is the full display width, while the height uses the column width. For example,
        // 1080 pixels, 2 columns and a multiplier of 0.75 give a 1080 × 405 image.
        layoutParams = new ConstraintLayout.LayoutParams(
                PaperBoyContext.getDisplayWidth(),
                imageHeight);
    }

    /**
     * The switch picks the layout by view type. Ad cells use a medium-rectangle container, and an
     * unrecognised type hands a null view to MagViewHolder.
     */
    public BaseArticleViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case FOOTER:
                view = inflater.inflate(R.layout.article_list_footer, parent,
                        false);
                break;
            case AD:
                view = createAdContainer(parent, AdSize.MEDIUM_RECTANGLE);
                break;
            case ARTICLE:
                view = inflater.inflate(R.layout.article_list_mag_row, parent,
                        false);
                applyPadding(view); // not needed for footer
                break;
            default:
                view = null;
                break;
        }
        return new MagViewHolder(view);
    }

    /**
     * Each field written below is set on every path, so a recycled row never keeps values from the
     * article it showed before.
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
        viewHolder.excerpt.setTypeface(PaperBoyContext.getLightFont());

        // A null or empty subscription name clears the source text.
        if (!TextUtils.isEmpty(article.getSubsName())) {
            viewHolder.source.setText(article.getSubsName());
        } else {
            viewHolder.source.setText(null);
        }

        setRelativeTime(viewHolder.pubDate, article.getPubDate());
        // Read styling comes before the image step, which leaves alpha and the color filter alone,
        // so dimming survives a newly loaded image.
        applyReadStyle(article, viewHolder);
        loadImage(article, viewHolder);

        // Ids go into view tags: the subscription id on pubDate, the first category id on source,
        // and the article id on headline.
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
        // Autofit is switched by the adapter-wide flag.
        viewHolder.headline.setSizeToFit(autofitEnabled);

        fadeIn(viewHolder.itemView);
    }

    /**
     * Same view lookups as the other image adapters, but this holder also registers itself as the
     * row's click listener.
     */
    protected class MagViewHolder extends BaseArticleViewHolder {
        public MagViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.articleImage);
            headline = itemView.findViewById(R.id.headline);
            pubDate = itemView.findViewById(R.id.pubDate);
            source = itemView.findViewById(R.id.source);
            excerpt = itemView.findViewById(R.id.excerpt);
            secondaryImage = itemView.findViewById(R.id.imageOverlay);

            itemView.setOnClickListener(this);
        }

    }

    /**
     * The article's image link takes priority over the subscription image. A remote load happens
     * only when one of them is set and the data store allows images for the subscription id;
     * otherwise the excerpt and a solid color are shown.
     */
    private void loadImage(ArticleInRealm article, BaseArticleViewHolder viewHolder) {
        boolean shouldLoadImage = repository.shouldLoadImages(article.getSubsId());
        String imageUrl = article.getSubsImage();
        String supposedImageUrl = article.getImageLink();

        // Dropping the old drawable first keeps a recycled row from flashing the previous image.
        viewHolder.image.setImageDrawable(null);

        if (CommonUtils.isSet(supposedImageUrl)) { // use article image first
            imageUrl = supposedImageUrl;
        }

        // Every bind sets its own copy of the template params.
        viewHolder.image.setLayoutParams(new ConstraintLayout.LayoutParams(layoutParams));
        viewHolder.secondaryImage.setBackgroundDrawable(
                GradientDrawableFactory.createGradientDrawable(0xee000000, 8, Gravity.BOTTOM));
        if (CommonUtils.isSet(imageUrl) && shouldLoadImage) {
            // When an image loads, the excerpt is hidden and the computed color shows behind the
            // image until the cross-fade finishes.
            viewHolder.excerpt.setVisibility(View.GONE);
            viewHolder.image.setBackgroundColor(ColorUtils.colorForText(article.getArticleId()));
            imageProvider.asDrawable().applyCacheOptions().load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.image);
        } else {
            viewHolder.excerpt.setVisibility(View.VISIBLE);
            // Without an image, the excerpt is shown, with text extracted from the article's HTML
            // content.
            viewHolder.excerpt.setText(htmlUtils.extractText(article.getContent()));
            // A load still pending for the previous article is cancelled first.
            imageProvider.clear(viewHolder.image);
            // The solid placeholder uses the same id-derived color as the loading background.
            viewHolder.image.setImageDrawable(new ColorDrawable(ColorUtils.colorForText(article.getArticleId())));
        }
    }

    /**
     * Read articles get the gray filter and 0.4 alpha on headline, source, date and excerpt.
     * Unread articles have both reset, so recycled rows lose old dimming.
     */
    protected void applyReadStyle(ArticleInRealm article, BaseArticleViewHolder viewHolder) {
        if (!article.isUnread()) {
            viewHolder.image.setColorFilter(grayFilter);
            viewHolder.headline.setAlpha(0.4f);
            viewHolder.source.setAlpha(0.4f);
            viewHolder.pubDate.setAlpha(0.4f);
            viewHolder.excerpt.setAlpha(0.4f);
        } else {
            viewHolder.image.setColorFilter(null);
            viewHolder.headline.setAlpha(1.0f);
            viewHolder.source.setAlpha(1.0f);
            viewHolder.pubDate.setAlpha(1.0f);
            viewHolder.excerpt.setAlpha(1.0f);
        }
    }

}
