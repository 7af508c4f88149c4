/*
 * Binds a list of feeds to rows that show the title, the subscriber count, an image, and a tick or
 * add icon chosen by whether the feed id is in subscribedFeedIds. subscribe and unsubscribe edit
 * that id list and rebind every row, and updateData swaps in copies of both lists. Row clicks go
 * to the optional OnItemClickListener along with the holder's position.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.listeners.OnItemClickListener;
import com.calberio.paperboy.utils.GlideHelper;

import java.util.ArrayList;

public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter
		.SourceViewHolder> {

	private ArrayList<Feed> feeds;
	private ArrayList<String> subscribedFeedIds;
	private OnItemClickListener clickListener;
	private Context context;

	/**
	 * Keeps the caller's lists by reference, so subscribe and unsubscribe change the caller's id
	 * list until updateData replaces it with a copy.
	 */
	public FeedListAdapter(Context context, ArrayList<Feed> feeds, ArrayList<String> subscribedFeedIds) {
		this.feeds = feeds;
		this.subscribedFeedIds = subscribedFeedIds;
		this.context = context;
	}

	@Override
	public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.source_list_item, parent, false);
		return new SourceViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(SourceViewHolder holder, int position) {
		Feed feed = feeds.get(position);

		// Fonts
		holder.headline.setTypeface(PaperBoyContext.getCondensedFont());
		holder.subscribersText.setTypeface(PaperBoyContext.getLightFont());

		holder.feed = feed;
		// Titles are parsed as HTML, so entities and markup render as text styling.
		holder.headline.setText(Html.fromHtml(feed.getTitle()));
		// For example, 120 subscribers becomes "120 subscribers".
		holder.subscribersText.setText(feed.getSubscribers() + " subscribers");

		// The icon is chosen on every bind, so a rebind after subscribe or unsubscribe flips it.
		if (subscribedFeedIds.contains(feed.getFeedId())) {
			holder.tickButton.setBackgroundResource(R.drawable.subs_tick);
		} else {
			holder.tickButton.setBackgroundResource(R.drawable.subs_add);
		}

		// Any invalid URL, or one containing ".ico" anywhere, gets the placeholder instead of a
		// loaded image; the previous feed's image or pending load is cleared.
		if (!URLUtil.isValidUrl(feed.getImage()) || feed.getImage().contains
				(".ico")) {
			GlideHelper.with(context).clear(holder.sourceImage);
			holder.sourceImage.setBackgroundResource(R.drawable.placeholder);
		} else {
			GlideHelper.with(context).load(feed.getImage()).into(holder.sourceImage);
		}

		// The tick button carries the bound Feed as its tag, so code reading the tag gets the feed
		// of this row.
		holder.tickButton.setTag(holder.feed);
	}

	@Override
	public int getItemCount() {
		// A null feed list yields zero rows.
		return feeds != null ? feeds.size() : 0;
	}

	public class SourceViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {
		public TextView headline;
		public ImageView sourceImage;
		public TextView subscribersText;
		public Feed feed;
		public ImageView tickButton;

		public SourceViewHolder(View view) {

			super(view);
			headline = view.findViewById(R.id.headline);
			sourceImage = view.findViewById(R.id.source_image);
			subscribersText = view.findViewById(R.id.subscribers);
			tickButton = view.findViewById(R.id.tb);
			view.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			// Clicks before setClickListener is called are ignored.
			if (clickListener != null) {
				clickListener.onItemClick(v, getPosition());
			}
		}
	}

	public void setClickListener(OnItemClickListener itemClickListener) {
		this.clickListener = itemClickListener;
	}

	/**
	 * remove drops only the first matching id, so an id added twice by subscribe stays subscribed
	 * after one unsubscribe.
	 */
	public void unsubscribe(String feedId) {
		subscribedFeedIds.remove(feedId);
		notifyDataSetChanged();
	}

	public void subscribe(String feedId) {
		subscribedFeedIds.add(feedId);
		notifyDataSetChanged();
	}

	public void updateData(ArrayList<Feed> newData, ArrayList<String>
			subscribedFeedIds) {
		// Copies both lists so that later changes to the caller's lists and the adapter's lists do
		// not affect each other.
		feeds = new ArrayList<>(newData);
		this.subscribedFeedIds = new ArrayList<>(subscribedFeedIds);
		notifyDataSetChanged();
	}
}
