/*
 * Binds Realm-backed articles to rows with no image, with full-banner ad cells and a footer chosen
 * by view type. No image provider is passed to the base adapter, and binding never loads an image
 * or applies read styling, so read and unread rows look the same. Each article holder handles its
 * own clicks and reports the clicked position to the adapter's item click listener when one is
 * set.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.CategoryInRealm;
import com.calberio.paperboy.realm.RealmDataStore;
import com.google.android.gms.ads.AdSize;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;

public class TextOnlyAdapter extends BaseArticleAdapter {

    @Override
    public void onBindViewHolder(BaseArticleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BaseArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TextOnlyAdapter(Context context, OrderedRealmCollection<ArticleInRealm> data,
                                   RealmDataStore repository) {
        // The image provider is passed as null, so nothing in this adapter may request an image.
        super(context, data, true, null, repository);
    }

    /**
     * Ad cells get a full-banner container, and article rows get the text-only layout plus
     * padding. Any other type yields a holder over a null view.
     */
    public TextOnlyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case FOOTER:
                view = inflater.inflate(R.layout.article_list_footer, parent, false);
                break;
            case AD:
                view = createAdContainer(parent, AdSize.FULL_BANNER);
                break;
            case ARTICLE:
                view = inflater.inflate(R.layout.article_list_text_only_row, parent, false);
                applyPadding(view); // not needed for footer
                break;
            default:
                view = null;
                break;
        }
        return new TextOnlyViewHolder(view);
    }

    /**
     * Sets fonts, source, relative date, tags and headline, and calls fadeIn on every bind. Ad
     * positions are skipped before any article lookup.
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

        // A null or empty subscription name clears the text, so a recycled row shows no stale
        // source.
        if (!TextUtils.isEmpty(article.getSubsName())) {
            viewHolder.source.setText(article.getSubsName());
        } else {
            viewHolder.source.setText(null);
        }

        setRelativeTime(viewHolder.pubDate, article.getPubDate());

        // Tags carry the subscription id on pubDate, the first category id or null on source, and
        // the article id on headline.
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
        viewHolder.headline.setSizeToFit(autofitEnabled);

        fadeIn(viewHolder.itemView);

    }

    /**
     * Only the three text views are looked up, and the holder registers itself as the row's click
     * listener.
     */
    protected class TextOnlyViewHolder extends BaseArticleViewHolder {

        public TextOnlyViewHolder(View itemView) {
            super(itemView);
            headline = itemView.findViewById(R.id.headline);
            pubDate = itemView.findViewById(R.id.pubDate);
            source = itemView.findViewById(R.id.source);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored when no listener is set. Otherwise, the clicked view and the
            // holder's position at click time are forwarded.
            if (clickListener != null)
                clickListener.onItemClick(view, getPosition());
        }
    }

}
