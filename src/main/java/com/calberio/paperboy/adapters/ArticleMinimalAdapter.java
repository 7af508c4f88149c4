/*
 * Shows articles as text-only rows (headline, source name and relative publication date) on top of
 * the shared article adapter, which decides which positions are ad slots and maps each position to
 * its article. onCreateViewHolder inflates a view per type: the text row, an ad container built by
 * showAd, or the footer. onBindViewHolder fills only non-ad rows. View tags carry ids: the
 * headline's tag holds the article id, the date's tag the subscription id, and the source's tag
 * the first category id.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.CategoryInRealm;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;

import me.grantland.widget.AutofitTextView;

public class ArticleMinimalAdapter extends ArticleRecyclerAdapter {
    public ArticleMinimalAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<ArticleInRealm> data, boolean autoUpdate) {
        super(context, data, autoUpdate);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // Ad rows are filled when they are created, so binding skips them; getItem would return
        // null for an ad position anyway.
        if (getItemViewType(position) != AD_TYPE) {
            ArticleInRealm data = getItem(position);

            holder.title.setTypeface(PaperBoyContext.getCondensedFont());
            holder.pubDate.setTypeface(PaperBoyContext.getCondensedFont());
            holder.source.setTypeface(PaperBoyContext.getCondensedFont());

            // An empty subscription name clears the source view's text.
            if (!TextUtils.isEmpty(data.getSubsName())) {
                holder.source.setText(data.getSubsName());
            } else {
                holder.source.setText(null);
            }

            showPubDate(holder.pubDate, data.getPubDate());
            holder.pubDate.setTag(data.getSubsId());

            RealmList<CategoryInRealm> categoryList = data.getCategoryList();
            // Only the first category is used. With a null or empty list, the source tag is
            // cleared.
            if (categoryList != null && categoryList.size() != 0) {
                holder.source.setTag(categoryList.get(0).getId());
            } else {
                holder.source.setTag(null);
            }

            holder.title.setTag(data.getArticleId());
            holder.title.setText(data.getTitle());
            // autoFitFlag is read once from preferences in the base constructor (default false);
            // when true, the headline text shrinks to fit its view.
            holder.title.setSizeToFit(autoFitFlag);
        }
    }

    @Override
    public ArticleMinimalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case ARTICLE_TYPE:
                view = inflater.inflate(R.layout.article_list_text_only_row, parent, false);
                // On SDK versions above KITKAT_WATCH the row gets 8 px of padding on each side; on
                // older versions it keeps the layout's own padding.
                adjustPaddingforCardViewIssue(view);
                break;
            case AD_TYPE:
                view = showAd(parent);
                break;
            case NEXT_TYPE:
                view = inflater.inflate(R.layout.article_list_footer, parent, false);
                break;
        }
        return new ArticleMinimalViewHolder(view);
    }

    protected class ArticleMinimalViewHolder extends ArticleViewHolder {

        public ArticleMinimalViewHolder(View view) {
            super(view);

            // The base holder's shared fields are filled from this layout; excerpt, imageOverlay
            // and articleImage stay null here.
            title = (AutofitTextView) view.findViewById(R.id.headline);
            pubDate = (TextView) view.findViewById(R.id.pubDate);
            source = (TextView) view.findViewById(R.id.source);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position passed counts ad rows, which is the same kind of position that getItem
            // takes.
            if (clickListener != null) clickListener.onClick(v, getPosition());
        }
    }

}
