/*
 * Inflates a list and fills it through FilterListAdapter with the filters of the type given in the
 * arguments. The adapter also gets the fragment's store.
 */
package com.calberio.paperboy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.FilterListAdapter;

/**
 * One page of FilterActvity: the stored filters of the FILTER_TYPE argument (0 group, 1 hide),
 * each with its delete button. The list follows the store as filters are added or deleted.
 */
public class FilterListFragment extends CustomFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filter_list, container, false);
		// The FILTER_TYPE argument is required: without it, unboxing null throws.
		int filterType = (Integer) getArguments().getSerializable("FILTER_TYPE");
		ListView listView = view.findViewById(R.id.list);
		// This view shows in place of the list while the store holds no filters of this type.
		listView.setEmptyView(view.findViewById(R.id.empty));
		listView.setAdapter(new FilterListAdapter(getContext(), dataSource.getFilters(filterType), dataSource));
		return view;
	}
}
