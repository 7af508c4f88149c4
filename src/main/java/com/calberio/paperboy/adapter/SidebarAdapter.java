/*
 * Feeds an ExpandableListView with the sidebar's groups and their children. A group row shows its
 * label in upper case, an unread count and an indicator that expands or collapses the group when
 * tapped. A child row shows its trimmed label in the light font with its unread count. Each row
 * view's tag holds its group or child object, so click handlers can get the model from the view,
 * and label colors follow the active theme.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.SidebarChild;
import com.calberio.paperboy.dataobjs.SidebarGroup;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Adapter to provide content for the sidebar
 */
public class SidebarAdapter extends BaseExpandableListAdapter  {

	/**
	 * The caller's list is kept by reference, so counts and rows follow whatever it holds.
	 */
	private final ArrayList<SidebarGroup> groups;
	private final LayoutInflater inflater;
	private Context context;

	public SidebarAdapter(Context context, ArrayList<SidebarGroup> groups) {

		this.context = context;
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void registerDataSetObserver( DataSetObserver observer ) {

		super.registerDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns only the label, which getGroupView turns into upper-case text.
		return groups.get(groupPosition).getLabel();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they stay tied to an item only while the order of groups and
		// children stays the same.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sidebar_heading_row, parent, false);
		}

		TextView label = convertView.findViewById(R.id.channel_name);
		TextView unreadCount = convertView.findViewById(R.id.unreadCount);
		final ImageView expandInd = convertView.findViewById(R.id.indicator);
		applyTextColor(label);

		// The indicator shows the expansion state the list passed in for this bind.
		int imageResourceId = isExpanded ?
				R.drawable.group_ind_expanded : R.drawable.group_ind_collapsed;
		expandInd.setImageDrawable(context.getResources().getDrawable(imageResourceId));
		label.setText(getGroup(groupPosition).toString().toUpperCase());
		unreadCount.setText(groups.get(groupPosition).getUnreadCount());
		// The listener captures isExpanded as it was at bind time. Expanding or collapsing makes
		// the list redraw the group row, which rebinds it with the new state.
		expandInd.setOnClickListener((v) -> toggleGroup(isExpanded, parent, groupPosition, expandInd, v));
		convertView.setTag(groups.get(groupPosition));
		return convertView;
	}

	/**
	 * Casts parent to ExpandableListView, so the adapter works only attached to one. The indicator
	 * is swapped at once rather than waiting for the redraw.
	 */
	private void toggleGroup(boolean isExpanded, ViewGroup parent, int groupPosition, ImageView expandInd, View v) {

		if(isExpanded){
			((ExpandableListView)parent).collapseGroup(groupPosition);
			expandInd.setImageDrawable(context.getResources().getDrawable(R.drawable.group_ind_collapsed));
		}else{
			((ExpandableListView)parent).expandGroup(groupPosition);
			expandInd.setImageDrawable(context.getResources().getDrawable(R.drawable.group_ind_expanded));
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sidebar_item_row, parent, false);
		}

		TextView label = convertView.findViewById(R.id.channel_name);
		TextView unreadCount = convertView.findViewById(R.id.unreadCount);
		applyTextColor(label);

		label.setTypeface(PaperBoyContext.getLightFont());
		// Children must be SidebarChild instances, since each is cast before its label and count
		// are read.
		label.setText(((SidebarChild) groups.get(groupPosition).getChildren().get(childPosition)).getLabel().trim());
		unreadCount.setText(((SidebarChild) groups.get(groupPosition).getChildren().get(childPosition)).getUnreadCount());
		convertView.setTag(groups.get(groupPosition).getChildren().get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Themes 1 and 4 use the light-theme primary text color and 2 and 3 the dark one. Any other
	 * value falls back to asking CommonUtils whether the current theme is dark.
	 */
	private void applyTextColor(TextView label){

		switch(PaperBoyContext.getActiveTheme()){

			case 1:
			case 4:
				label.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
				break;
			case 2:
			case 3:
				label.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
				break;
			default:

				if (CommonUtils.isDarkTheme(context)) {
					label.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
				}else{
					label.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
				}
				break;
		}
	}
}
