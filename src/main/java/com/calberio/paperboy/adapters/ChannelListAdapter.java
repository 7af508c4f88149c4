/*
 * Lists Interest entries as rows showing the interest name and a recommended marker, both for the
 * closed view and for the drop-down list of a spinner-style widget. getView reuses rows through an
 * InterestViewHolder stored in the row tag. getDropDownView inflates a new row on every call and
 * sets a dark title color. Both show the marker only for recommended interests.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.holder.InterestViewHolder;
import com.calberio.paperboy.datatypes.Interest;
import com.calberio.paperboy.datatypes.PaperBoyContext;

import java.util.ArrayList;

public class ChannelListAdapter extends ArrayAdapter<Interest> {
	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Layout resource 0 is passed because both view methods inflate channel_item_row themselves.
	 */
	public ChannelListAdapter(Context context, ArrayList<Interest> Items) {
		// Without Layout resource is passed
		super(context, 0, Items);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InterestViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.channel_item_row, null);

			viewHolder = new InterestViewHolder();

			viewHolder.interest = (TextView) convertView.findViewById(R.id.channel_name);
			viewHolder.tag = (TextView) convertView.findViewById(R.id.recommended);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (InterestViewHolder) convertView.getTag();
		}

		Interest interest = getItem(position);

		if (interest != null) {
			viewHolder.interest.setText(interest.getInterest());
			viewHolder.interest.setTypeface(PaperBoyContext.getCondensedFont());

			// INVISIBLE rather than GONE keeps the marker's space, so the row layout stays the
			// same with or without it.
			if (interest.isRecommended()) {
				viewHolder.tag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tag.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so drop-down rows carry no holder and share no state with
		// the closed view.
		View v = inflater.inflate(R.layout.channel_item_row, null);

		TextView channelTitle = v.findViewById(R.id.channel_name);
		TextView channelTag = v.findViewById(R.id.recommended);

		channelTitle.setTextColor(Color.parseColor("#333333"));
		channelTitle.setTypeface(PaperBoyContext.getCondensedFont());
		channelTitle.setText(getItem(position).getInterest());

		if (getItem(position).isRecommended()) {
			channelTag.setVisibility(View.VISIBLE);
		} else {
			channelTag.setVisibility(View.INVISIBLE);
		}

		return v;
	}
}
