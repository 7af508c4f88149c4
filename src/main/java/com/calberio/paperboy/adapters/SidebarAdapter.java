/*
 * Feeds a sidebar ExpandableListView from a list of SidebarGroup objects, each holding a list of
 * child rows that are read as SidebarChild. Heading rows show the group label in upper case, its
 * unread count and an expand/collapse indicator. Child rows show the trimmed label and unread
 * count. Both kinds of row reuse convertView when given one and are tagged with their data object,
 * and text color follows the active theme on every bind.
 */
package com.calberio.paperboy.adapters;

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

import java.util.ArrayList;

public class SidebarAdapter extends BaseExpandableListAdapter {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up on the next
     * bind; this adapter never calls notifyDataSetChanged itself.
     */
    private final ArrayList<SidebarGroup> groups;
    private final LayoutInflater inflater;
    private Context context;

    public SidebarAdapter(Context context, ArrayList<SidebarGroup> groups) {
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Method to apply the text color of a row's label based on the active theme
     *
     * @param view The View whose color is to be changed
     */
    private void applyTextColor(TextView view) {
        // Theme value 1 takes the framework light-theme primary text color; any other value takes
        // the dark-theme one.
        if (PaperBoyContext.getActiveTheme() == 1) {
            view.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
        } else {
            view.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so the third child of every group gets id 2.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View child = convertView;
        if (child == null) {
            child = inflater.inflate(R.layout.sidebar_item_row, parent, false);
        }
        TextView channel_title = child.findViewById(R.id.channel_name);
        TextView unreadCount = child.findViewById(R.id.unreadCount);
        // Set on every bind, not only at inflation, because a recycled row may still carry the
        // color of an earlier theme.
        applyTextColor(channel_title);
        channel_title.setTypeface(PaperBoyContext.getLightFont());
        channel_title.setText(((SidebarChild) groups.get(groupPosition).getChildren().get(childPosition)).getLabel().trim());
        unreadCount.setText(((SidebarChild) groups.get(groupPosition).getChildren().get(childPosition)).getUnreadCount());
        // The tag lets click handlers get the SidebarChild back from the clicked view.
        child.setTag(groups.get(groupPosition).getChildren().get(childPosition));
        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).getLabel();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.sidebar_heading_row, parent, false);
        }
        final TextView channel_name = view.findViewById(R.id.channel_name);
        final TextView unreadCount = view.findViewById(R.id.unreadCount);
        final ImageView indicator = view.findViewById(R.id.indicator);
        applyTextColor(channel_name);
        // Reset on every bind because a recycled heading may still show the other state's icon.
        if (isExpanded) {
            indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.group_ind_expanded));
        } else {
            indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.group_ind_collapsed));
        }

        // getGroup returns the group label, so a label "news" is shown as "NEWS".
        channel_name.setText(getGroup(groupPosition).toString().toUpperCase());
        unreadCount.setText(groups.get(groupPosition).getUnreadCount());
        // A new listener is attached on each bind and captures this bind's isExpanded. It toggles
        // the group through the parent, which must be the ExpandableListView, and swaps the icon
        // right away rather than waiting for the list to rebind.
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                    indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.group_ind_collapsed));
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                    indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.group_ind_expanded));
                }
            }
        });
        // Heading rows carry the whole SidebarGroup as their tag, unlike child rows, which carry
        // the child.
        view.setTag(groups.get(groupPosition));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable, although the ids are only the positions computed in getGroupId and
        // getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        super.registerDataSetObserver(dataSetObserver);
    }
}
