/*
 * Pager effect that slides one child view, found by id, against the scroll, and shrinks by a set
 * border every page that is not exactly centered. Pages at or beyond one page off center are left
 * as they were, and so are pages without that child.
 */
package com.calberio.paperboy.customviews;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxTransformer implements ViewPager.PageTransformer {

    private final int viewId;
    private int border = 0;


    public ParallaxTransformer(int viewId) {
        this.viewId = viewId;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(viewId);
        if (view != null && position > -1 && position < 1) {
            /* simple parallax effect */
            int pageWidth = view.getWidth();
            // Moves the child opposite to the scroll at 60% of its width: width 1000 at position
            // 0.5 shifts it by -300.
            view.setTranslationX(-pageWidth * position * 0.6f);

            // Width 1000 with border 100 gives 0.9; the default border of 0 gives 1, so nothing
            // shrinks.
            float scaleFactor = (float) (page.getWidth() - border) / page.getWidth();
            if (position == 0) {
                page.setScaleX(1);
                page.setScaleY(1);
            } else {
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            }
        }
    }
}
