/*
 * Gives every RecyclerView item the same pixel margin on all four sides. Neighbouring items are
 * therefore separated by twice the value: a spacing of 8 leaves 16 pixels between them.
 */
package com.calberio.paperboy.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpacingItemDecoration(Context context, int spacingResId) {
        // getDimensionPixelSize converts the dimension resource into whole pixels.
        this(context.getResources().getDimensionPixelSize(spacingResId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
