/*
 * Shows articles as a picture wall: each row is an image sized to one grid column, greyed once the
 * article is read. The constructor computes one image size from the display width and two string
 * resources. bindArticleImage then prefers the article's own image link over the subscription
 * image. If neither link is valid, or the subscription's settings turn images off, the row shows a
 * solid colour chosen by article id. Ad positions and the lookup from position to article come
 * from the base adapter.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.SettingsOverrideInRealm;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;

import io.realm.OrderedRealmCollection;

import me.grantland.widget.AutofitTextView;

public class ArticlePictureAdapter extends ArticleRecyclerAdapter {
    protected ConstraintLayout.LayoutParams layoutParams;
    private RequestManager requestManager;

    public ArticlePictureAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<ArticleInRealm> data, boolean autoUpdate) {
        super(context, data, autoUpdate);

        // The column count is parsed from a string resource: a non-integer value throws
        // NumberFormatException, and zero would divide by zero on the next line.
        int articleGridNumColumn = Integer.parseInt(context.getString(R.string.articleGridNumColumn));
        int imageWidth = PaperBoyContext.getDisplayWidth() / articleGridNumColumn;
        // Example: a display width of 1080 with 2 columns gives a width of 540, and a multiplier
        // of 0.75 gives a height of 405, since the cast truncates.
        int imageHeight = (int) ((imageWidth) * Float.parseFloat(context.getString(R.string.imageHeightMultiplier)));

        // Each row's image gets its own copy of this LayoutParams instance.
        layoutParams = new ConstraintLayout.LayoutParams(imageWidth, imageHeight);
        requestManager = Glide.with(context);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // Ad rows were filled when created, so only article rows are bound here; the headline's
        // tag gets the article id.
        if (getItemViewType(position) != AD_TYPE) {
            ArticleInRealm data = getItem(position);
            setImageFilter(data, holder);
            bindArticleImage(data, holder);
            holder.title.setTag(data.getArticleId());
        }
    }

    @Override
    public ArticlePicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case ARTICLE_TYPE:
                view = inflater.inflate(R.layout.article_picture_wall_row, parent, false);
                adjustPaddingforCardViewIssue(view);
                break;
            case AD_TYPE:
                view = showAd(parent);
                break;
            case NEXT_TYPE:
                view = inflater.inflate(R.layout.article_list_footer, parent, false);
                break;
        }
        return new ArticlePicViewHolder(view);
    }

    protected void setImageFilter(ArticleInRealm data, ArticleViewHolder holder) {
        // Read articles get the zero-saturation filter built in the base constructor. Unread ones
        // have the filter cleared, because a recycled holder may still carry it.
        if (!data.isUnread()) {
            holder.articleImage.setColorFilter(colorMatrixFilter);
        } else {
            holder.articleImage.setColorFilter(null);
        }
    }

    private void bindArticleImage(ArticleInRealm data, ArticleViewHolder holder) {
        // The override is looked up by subscription id. When none is stored, a default is built in
        // memory from the article id.
        SettingsOverrideInRealm settings = realmUtils.getSettingsOverrideForId(data.getSubsId());
        if (settings == null) {
            settings = new SettingsOverrideInRealm();
            settings.loadDefaultConfig(data.getArticleId());
        }

        boolean loadImage = settings.shouldLoadImage();
        String subsImgUrl = data.getSubsImage();
        String articleImageUrl = data.getImageLink();
        // Cleared before any new load, so a recycled holder does not show the previous article's
        // picture meanwhile.
        holder.articleImage.setImageDrawable(null);

        // The article's own image wins. With a valid article link, subsImgUrl is replaced by it;
        // otherwise the subscription image is kept as the fallback.
        if (CommonUtils.isValidImageUrl(articleImageUrl)) {
            subsImgUrl = articleImageUrl;
        }

        holder.articleImage.setLayoutParams(new ConstraintLayout.LayoutParams(layoutParams));
        // If there is no valid URL or image loading is turned off, the row shows a solid colour
        // keyed by the article id and no request is made; one pending for the previous article is
        // cancelled.
        if (!CommonUtils.isValidImageUrl(subsImgUrl) || !loadImage) {
            Glide.with(context).clear(holder.articleImage);
            holder.articleImage.setImageDrawable(new ColorDrawable(ColorUtils.getRandomColor(data.getArticleId())));
            return;
        }

        // The same per-article colour shows behind the image while it loads, and the image then
        // cross-fades in, center-cropped to the fixed size.
        holder.articleImage.setBackgroundColor(ColorUtils.getRandomColor(data.getArticleId()));
        Glide.with(context)
                .load(subsImgUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.centerCropTransform())
                .into(holder.articleImage);
    }

    public class ArticlePicViewHolder extends ArticleViewHolder {
        public ArticlePicViewHolder(View view) {
            super(view);

            // Only the image and headline are looked up here; source, date and excerpt stay null.
            articleImage = (ImageView) view.findViewById(R.id.articleImage);
            title = (AutofitTextView) view.findViewById(R.id.headline);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onClick(v, getPosition());
        }
    }
}
