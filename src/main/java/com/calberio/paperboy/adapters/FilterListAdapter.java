/*
 * Lists stored filters from a Realm collection, each row showing the filter text and a delete
 * button. getView reuses recycled rows through a RowHolder kept in the row's tag. It also stores
 * the filter text on the delete button's tag, so the click listener deletes by that text through
 * RealmUtils.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.realm.FilterInRealm;
import com.calberio.paperboy.realm.RealmUtils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class FilterListAdapter extends RealmBaseAdapter<FilterInRealm> {
    private Context context;
    /**
     * Reassigned on every getView call; it holds the holder of the row currently being bound.
     */
    private RowHolder rowHolder;
    private OrderedRealmCollection<FilterInRealm> filters;
    private RealmUtils realmUtils;

    public FilterListAdapter(Context context, OrderedRealmCollection<FilterInRealm> filters, RealmUtils realmUtils) {
        super(filters);
        this.filters = filters;
        this.realmUtils = realmUtils;
        this.context = context;
    }

    private View.OnClickListener createDeleteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set in getView to the filter's text, and deleteFilter is keyed by
                // that text.
                String filterName = (String) v.getTag();
                realmUtils.deleteFilter(filterName);
            }
        };
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.filter_list_row, null);
            rowHolder = new RowHolder();
            rowHolder.filterText = (TextView) v.findViewById(R.id.filter);
            rowHolder.deleteButton = (ImageView) v.findViewById(R.id.delete);
            v.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder) v.getTag();
        }

        // Reads from the same collection passed to the base adapter, so i matches the adapter's
        // own count.
        FilterInRealm filter = filters.get(i);
        rowHolder.filterText.setText(filter.getFilter());
        rowHolder.deleteButton.setTag(filter.getFilter());
        // A new listener is made on each bind; it keeps no state and reads the name from the
        // button's tag when clicked.
        rowHolder.deleteButton.setOnClickListener(createDeleteListener());
        return v;
    }

    private class RowHolder {
        TextView filterText;
        ImageView deleteButton;
    }

}
