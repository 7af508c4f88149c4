/*
 * Shows a list of feeds, each with its title, subscriber count, image and a subscribe toggle. The
 * constructor snapshots the ids of the stored subscriptions. addSubs and removeSubs keep that
 * snapshot current and redraw the list. getView picks the tick or add icon from the snapshot, and
 * each toggle's click listener reads it to post an UNSUBSCRIBE or SUBSCRIBE event on the event
 * bus. Clicking does not change the snapshot itself, so whoever handles the event has to call
 * addSubs or removeSubs for the icon to change.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.holder.SourceViewHolder;
import com.calberio.paperboy.dataobjs.server.Feed;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.eventbus.BusEventType;
import com.calberio.paperboy.eventbus.SubsEvent;
import com.calberio.paperboy.realm.RealmUtils;
import com.calberio.paperboy.realm.SubscriptionInRealm;
import com.calberio.paperboy.utils.ImageUtils;

import io.realm.RealmResults;

import java.util.ArrayList;

public class SourceListAdapter extends ArrayAdapter<Feed> {
	private final Context context;
	/**
	 * One holder field is shared by all rows and is reassigned on every getView call. Code that
	 * runs later, like the click listener, must not rely on it and reads the view's tag instead.
	 */
	private SourceViewHolder viewHolder;
    private ImageUtils imageUtils;
    /**
     * This is a list, not a set: adding an id that is already present stores it twice, and
     * removeSubs removes only the first occurrence.
     */
    private ArrayList<String> subscribedFeedIds;

	public SourceListAdapter(Context context, ArrayList<Feed> feeds, RealmUtils realmUtils) {
		// The layout resource is 0 because getView inflates source_list_item itself.
		super(context, 0, feeds);
		this.context = context;
        this.imageUtils = new ImageUtils();

        RealmResults<SubscriptionInRealm> subscriptions =  realmUtils.getSubscriptions();
        this.subscribedFeedIds = new ArrayList<>();
        for(SubscriptionInRealm sub: subscriptions) {
            this.subscribedFeedIds.add(sub.getId());
        }
	}

    public void removeSubs(String feedId) {
        subscribedFeedIds.remove(feedId);
        notifyDataSetChanged();
    }

    public void addSubs(String feedId) {
        subscribedFeedIds.add(feedId);
        notifyDataSetChanged();
    }

    /***
     * Called to feed data into the list. View holder to speed up the view inflation.
     *
     * @param position Get information of the particular feed item.
     * @param convertView Not null if there is no need to inflate view, else null, view to be inflated.
     * @param parent Parent view group of the list item.
     * @return View with data displayed.
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows get a holder stored in their tag. Recycled rows take it back from the tag, so
		// findViewById runs once per row view.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.source_list_item, null);

			viewHolder = new SourceViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.headline);
			viewHolder.sourceImage = (ImageView) convertView.findViewById(R.id.source_image);
			viewHolder.subscribers = (TextView) convertView.findViewById(R.id.subscribers);

            // Setting typefaces.
            viewHolder.title.setTypeface(PaperBoyContext.getCondensedFont());
            viewHolder.subscribers.setTypeface(PaperBoyContext.getLightFont());

            viewHolder.toggleSubs = (ImageView) convertView.findViewById(R.id.tb);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SourceViewHolder) convertView.getTag();
		}

		Feed data = this.getItem(position);
		if (data != null) {
            viewHolder.data = data;
			viewHolder.title.setText(Html.fromHtml(data.getTitle()));
            viewHolder.subscribers.setText(data.getSubscribers() + " subscribers");

            // The icon is reset on every bind, so a recycled row never keeps the previous feed's
            // subscribe state.
            if(subscribedFeedIds.contains(data.getFeedId())) {
                viewHolder.toggleSubs.setBackgroundResource(R.drawable.subs_tick);
            } else {
                viewHolder.toggleSubs.setBackgroundResource(R.drawable.subs_add);
            }

            // set image; the placeholder replaces the previous feed's image and its pending load
            if (URLUtil.isValidUrl(data.getImage()) && !data.getImage().contains(".ico")) {
                // Only valid URLs that do not contain ".ico" are loaded. Any other image leads to
                // the placeholder branch.
                imageUtils.getImgLoader().displayImage(data.getImage(),viewHolder.sourceImage);
            } else {
                imageUtils.getImgLoader().cancelDisplayTask(viewHolder.sourceImage);
                viewHolder.sourceImage.setImageDrawable(null);
                viewHolder.sourceImage.setBackgroundResource(R.drawable.placeholder);
            }

			// Putting the feed in the toggle's tag lets the click listener find the feed of the
			// row that was clicked, even after the shared holder has moved on to another row.
			viewHolder.toggleSubs.setTag(viewHolder.data);
            viewHolder.toggleSubs.setOnClickListener(createToggleListener());
		}
		return convertView;
	}

    /***
     * Listens to onClick event for subs toggle button and posts a SubsEvent on the event bus.
     *
     * @return Listener instance.
     */
    @NonNull
    private View.OnClickListener createToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feed tag = (Feed) v.getTag();
                SubsEvent eventData;
                // The event type is decided at click time from the current list. If the feed is
                // already subscribed, the event is UNSUBSCRIBE; otherwise it is SUBSCRIBE.
                if(subscribedFeedIds.contains(tag.getFeedId())) {
                    eventData = new SubsEvent(BusEventType.UNSUBSCRIBE);
                } else {
                    eventData = new SubsEvent(BusEventType.SUBSCRIBE);
                }

                eventData.setFeed(tag);
                PaperBoyContext.getEventBus().post(eventData);
            }
        };
    }
}
