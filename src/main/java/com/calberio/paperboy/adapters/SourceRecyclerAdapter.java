package com.calberio.paperboy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.interfaces.OnItemClickListener;

import java.util.ArrayList;

/**
 * Lists feeds with their subscriber counts. Each row's toggle icon shows whether the feed's id is
 * in subscriptionIds.
 */
public class SourceRecyclerAdapter extends RecyclerView.Adapter<SourceRecyclerAdapter.SourceViewHolder> {

    private RequestManager imageLoader;
    private ArrayList<Feed> feeds;
    private ArrayList<String> subscriptionIds;
    private OnItemClickListener clickListener;

    /**
     * The lists given here are kept by reference, while refillData stores copies. Glide.with ties
     * image loads to this context.
     */
    public SourceRecyclerAdapter(Context context, ArrayList<Feed> feeds, ArrayList<String> subscriptionIds) {
        this.feeds = feeds;
        this.subscriptionIds = subscriptionIds;
        imageLoader = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        // A null feed list counts as empty. Positions are only bound below this count, so a null
        // list is never read.
        return feeds != null ? feeds.size() : 0;
    }

    @Override
    public void onBindViewHolder(SourceViewHolder holder, int position) {
        Feed current = feeds.get(position);
        holder.title.setTypeface(PaperBoyContext.getCondensedFont());
        holder.subscribers.setTypeface(PaperBoyContext.getLightFont());
        holder.data = current;
        // Titles are parsed as HTML, so markup and entities in feed titles render as text.
        holder.title.setText(Html.fromHtml(current.getTitle()));
        holder.subscribers.setText(current.getSubscribers() + " subscribers");
        // contains compares ids with equals and scans the whole list.
        if (subscriptionIds.contains(current.getFeedId())) {
            holder.toggleSubs.setBackgroundResource(R.drawable.subs_tick);
        } else {
            holder.toggleSubs.setBackgroundResource(R.drawable.subs_add);
        }
        // An image loads only for a valid URL that does not contain ".ico" anywhere. Every other
        // feed gets the placeholder background, with the previous feed's image or load cleared.
        if (URLUtil.isValidUrl(current.getImage()) && !current.getImage().contains(".ico")) {
            imageLoader.load(current.getImage()).into(holder.sourceImage);
        } else {
            imageLoader.clear(holder.sourceImage);
            holder.sourceImage.setBackgroundResource(R.drawable.placeholder);
        }
        // The toggle carries its Feed, so whoever handles it gets the data without looking up
        // positions.
        holder.toggleSubs.setTag(holder.data);
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.source_list_item, parent, false);
        SourceViewHolder viewHolder = new SourceViewHolder(view);
        return viewHolder;
    }

    /**
     * The method to fill up the adapter with new data
     *
     * @param feedList          The ArrayList containing the Feed objects
     * @param subscriptionIdList The ArrayList containing the subscriptionIds
     */
    public void refillData(ArrayList<Feed> feedList, ArrayList<String> subscriptionIdList) {
        // Copies are made so later changes to the caller's lists do not reach the adapter. A null
        // argument throws NullPointerException.
        feeds = new ArrayList<Feed>(feedList);
        subscriptionIds = new ArrayList<String>(subscriptionIdList);
        notifyDataSetChanged(); // Update bound elements
    }

    /**
     * The method to add the subscription to the list
     *
     * @param id The id of the new subscription to be added
     */
    public void addSubs(String id) {
        // No duplicate check is made, so the same id can be added twice.
        subscriptionIds.add(id);
        notifyDataSetChanged();
    }

    /**
     * The method to remove the subscription from the list
     *
     * @param id The id of the subscription to be removed
     */
    public void removeSubs(String id) {
        // Removes only the first matching id, and does nothing if the id is absent.
        subscriptionIds.remove(id);
        notifyDataSetChanged();
    }

    /**
     * Method to set the <code>OnItemClickListener</code> notified when an item is clicked
     *
     * @param clickListener the click listener to be notified of item clicks
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView sourceImage;
        public TextView subscribers;
        public ImageView toggleSubs;
        public Feed data;

        public SourceViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.headline);
            sourceImage = itemView.findViewById(R.id.source_image);
            subscribers = itemView.findViewById(R.id.subscribers);
            toggleSubs = itemView.findViewById(R.id.tb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until a listener is set.
            if (clickListener != null) {
                clickListener.onClick(view, getPosition());
            }
        }
    }
}
