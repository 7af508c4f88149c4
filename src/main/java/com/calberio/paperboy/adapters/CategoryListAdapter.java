/*
 * Shows each Category as a checkable text row in the light font, and reuses rows through a
 * CategoryViewHolder stored in the row tag. The holder also keeps the bound Category in its data
 * field, so code that holds the row can reach the item behind it.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.holder.CategoryViewHolder;
import com.calberio.paperboy.dataobjs.server.Category;
import com.calberio.paperboy.datatypes.PaperBoyContext;

import java.util.ArrayList;

public class CategoryListAdapter extends ArrayAdapter<Category> {
	private final Context context;
	private final ArrayList<Category> categories;
	private CategoryViewHolder viewHolder;

	/**
	 * Passing 0 as the layout resource works because getView inflates its own row and never calls
	 * the superclass view code.
	 */
	public CategoryListAdapter(Context context, ArrayList<Category> Items) {
		// Without Layout resource is passed
		super(context, 0, Items);
		this.context = context;
		this.categories = Items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.category_item_row, null);

			viewHolder = new CategoryViewHolder();

			viewHolder.category = (CheckedTextView) convertView.findViewById(R.id.title);
			viewHolder.category.setTypeface(PaperBoyContext.getLightFont());

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}

		// A null entry leaves the recycled row's previous text and holder data in place.
		Category category = categories.get(position);

		if (category != null) {
			viewHolder.data = category;
			viewHolder.category.setText(category.getLabel());
		}

		return convertView;
	}
}
