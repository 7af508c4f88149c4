/*
 * Shows articles as a grid of image cells, one cell size for all of them. The constructor works
 * out that size from the display width and column count, then each bind clears the cell's image
 * and picks the article's own image over its subscription image. It loads that image through the
 * request provider, or fills the cell with a solid color from the article id when it can't load
 * one. Read articles are shown grayed, ad rows get a medium-rectangle container from the base
 * class, and clicks go to the shared click listener.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.GlideRequestManager;
import com.google.android.gms.ads.AdSize;

import io.realm.OrderedRealmCollection;

import me.grantland.widget.AutofitTextView;

/**
 * Adapter that displays articles in a picture wall format.
 */
public class ArticleGridAdapter extends BaseArticleAdapter {
    /**
     * One size for every image view in the grid. It is computed once here and each bind gives the
     * image its own copy.
     */
    protected ConstraintLayout.LayoutParams layoutParams;

    public ArticleGridAdapter(Context context, OrderedRealmCollection<ArticleInRealm> data,
                              GlideRequestManager imageProvider, RealmDataStore repository) {
        super(context, data, true, imageProvider, repository);
        // Column count and height multiplier are parsed from string resources, so a value that
        // isn't numeric throws when the adapter is built. Width 1080 with 3 columns and a
        // multiplier of 1.5 gives cells 360 wide and (int) 540 high. The width is divided as an
        // int first, so 1000 / 3 gives 333, and 333 * 1.5 = 499.5 is truncated to a height of 499.
        int numberOfColumns = Integer.parseInt(context.getString(R.string.articleGridNumColumn));
        float imageMultiplier = Float.parseFloat(context.getString(R.string.imageHeightMultiplier));
        int imageHeight = (int) ((PaperBoyContext.getDisplayWidth() / numberOfColumns) * imageMultiplier);
        layoutParams = new ConstraintLayout.LayoutParams(PaperBoyContext.getDisplayWidth() / numberOfColumns, imageHeight);
    }

    @Override
    public ArticleGridViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The view type comes from the base getItemViewType, so ad slots get a medium-rectangle
     * container and story rows get the picture-wall layout with padding.
     */
    public ArticleGridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case AD:
                v = createAdContainer(parent, AdSize.MEDIUM_RECTANGLE);
                break;
            case ARTICLE:
                v = inflater.inflate(R.layout.article_picture_wall_row, parent, false);
                applyPadding(v);
                break;
            case FOOTER:
                v = inflater.inflate(R.layout.article_list_footer, parent, false);
                break;
        }
        return new ArticleGridViewHolder(v);
    }

    @Override
    public void onBindViewHolder( BaseArticleViewHolder holder, int position ) {
        bindArticle(holder, position);
    }

    /**
     * Ad rows are skipped because getItem returns null for them and their content is built when
     * the container is created. Story rows then get the read filter, the image, the id tag and a
     * fade-in, in that order.
     */
    public void bindArticle( BaseArticleViewHolder holder, int position ) {

        if (getItemViewType(position) == AD) {
            return;
        }
        ArticleInRealm article = getItem(position);
        applyReadState(article, holder);
        bindImage(article, holder);
        holder.headline.setTag(article.getArticleId());
        // The one-second fade restarts on every bind, including binds of recycled rows.
        fadeIn(holder.itemView);
    }

    /**
     * A per-subscription setting from the repository decides whether images are loaded at all. An
     * article's own image link overrides the subscription image whenever it is set.
     */
    private void bindImage(ArticleInRealm article, BaseArticleViewHolder holder) {

        boolean showImage = repository.shouldLoadImages(article.getSubsId());
        String subsImageLink = article.getSubsImage();
        String imageLink = article.getImageLink();
        // Clearing first stops a recycled cell from showing the previous article's picture while
        // the new one loads.
        holder.image.setImageDrawable(null);
        if (CommonUtils.isSet(imageLink))
            subsImageLink = imageLink;
        holder.image.setLayoutParams(new ConstraintLayout.LayoutParams(layoutParams));
        if (CommonUtils.isSet(subsImageLink) && showImage) {
            // The id-derived color sits behind the cross-fade as a placeholder until the image
            // arrives.
            holder.image.setBackgroundColor(ColorUtils.colorForText(article.getArticleId()));
            imageProvider.asDrawable()
                    .clone()
                    .applyCacheOptions()
                    .load(subsImageLink)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.image);
        } else {
            // Without a loadable image, the cell is filled with a solid color derived from the
            // article id, after any load still pending for the previous article is cancelled.
            imageProvider.clear(holder.image);
            holder.image.setImageDrawable(new ColorDrawable(ColorUtils.colorForText(article.getArticleId())));
        }
    }

    /**
     * Unread articles have the filter reset to null, because a recycled view may still carry the
     * gray filter from a read article.
     */
    protected void applyReadState(ArticleInRealm article, BaseArticleViewHolder holder) {

        if (!article.isUnread()) {
            holder.image.setColorFilter(grayFilter);
        } else {
            holder.image.setColorFilter(null);
        }
    }

    /**
     * Looks up the image and headline views for the grid layout. The click override reports
     * getPosition(), while long presses are still handled by the base holder's onLongClick.
     */
    public class ArticleGridViewHolder extends BaseArticleViewHolder {
        public ArticleGridViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.articleImage);
            this.headline = (AutofitTextView) itemView.findViewById(R.id.headline);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick( View view ) {
            if (clickListener != null) {
                clickListener.onItemClick(view, getPosition());
            }
        }
    }
}
