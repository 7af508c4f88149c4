/*
 * Lists filter strings from Realm in a ListView, each row with a delete button. The button's tag
 * holds the filter text, and tapping it removes that filter through the repository. Rows reuse
 * their view lookups through a holder stored in each row view's tag.
 */
package com.calberio.paperboy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.realm.FilterInRealm;
import com.calberio.paperboy.realm.RealmDataStore;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class FilterListAdapter extends RealmBaseAdapter<FilterInRealm> {

    private OrderedRealmCollection<FilterInRealm> filters;
    private RealmDataStore filterRepository;
    private Context context;
    /**
     * Only a scratch slot: it holds the holder of whichever row getView handled last.
     */
    private FilterRowHolder holder;

    public FilterListAdapter(Context context, OrderedRealmCollection<FilterInRealm> filters, RealmDataStore filterRepository) {

        super(filters);
        this.filters = filters;
        this.filterRepository = filterRepository;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the row's layout parameters are not taken from the parent list.
            convertView = vi.inflate(R.layout.filter_list_row, null);
            holder = new FilterRowHolder();
            holder.filterText = (TextView) convertView.findViewById(R.id.filter);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {

            holder = (FilterRowHolder) convertView.getTag();
        }

        FilterInRealm filter = filters.get(position);
        holder.filterText.setText(filter.getFilter());
        // Tagging with the filter text lets the listener delete by value, read when the tap
        // happens, so a recycled row deletes whichever filter it shows now.
        holder.deleteButton.setTag(filter.getFilter());
        holder.deleteButton.setOnClickListener(createDeleteListener());
        return convertView;
    }

    private View.OnClickListener createDeleteListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filterToDelete = (String) view.getTag();
                filterRepository.removeFilter(filterToDelete);
            }
        };
    }

    private class FilterRowHolder {
        TextView filterText;
        ImageView deleteButton;
    }
}
