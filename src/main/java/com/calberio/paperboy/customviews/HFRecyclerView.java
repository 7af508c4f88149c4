/*
 * Base adapter that shows a list with an optional header row at adapter position 0 and an optional
 * footer row at the last position. getItemViewType labels each position header (0), item (1) or
 * footer (2). onCreateViewHolder routes each label to the matching abstract factory, and getItem
 * turns an item position back into a list index. Subclasses supply the three holders and the
 * binding.
 */
package com.calberio.paperboy.customviews;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class HFRecyclerView<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept by reference, not copied, so later changes to the list change getItemCount.
     */
    private List<T> items;
    private boolean hasHeader;
    private boolean hasFooter;

    public HFRecyclerView(final List<T> items,boolean hasHeader, boolean hasFooter){
        this.items = items;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }

    @Override
    public int getItemViewType(final int position) {
        // The header is tested first: with both rows on and an empty list the count is 2, so
        // position 0 is the header and position 1 the footer.
        if (hasHeader && isHeaderPosition(position)) {
            return 0; // type header
        } else if (hasFooter && isFooterPosition(position)) {
            return 2; // type footer
        } else {
            return 1; // type item
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        if (viewType == 1) {
            holder = getItemView(inflater, parent);

        } else if (viewType == 0) {
            holder = getHeaderView(inflater, parent);

        } else if (viewType == 2) {
            holder = getFooterView(inflater, parent);

        } else {
            // Any other type throws, so a subclass that returns new view types must override this
            // too.
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    protected T getItem(final int position) {
        // Only valid for item positions: with a header, position 3 reads items[2], and header
        // position 0 would ask for index -1.
        return hasHeader ? items.get(position - 1) : items.get(position);
    }

    protected abstract RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public int getItemCount() {
        int count = items.size();

        // Header
        if (hasHeader) {
            count++;
        }

        // Footer
        if (hasFooter) {
            count++;
        }

        return count;
    }

    private boolean isHeaderPosition(final int position) {
        return position == 0;
    }

    private boolean isFooterPosition(final int position) {
        // Depends on the current count: 5 items with a header and a footer give 7 rows, so the
        // footer is position 6.
        return position == getItemCount() - 1;
    }

}
