package com.calberio.paperboy.customviews;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxScaleTransformer implements ViewPager.PageTransformer {

    private final int mParallaxId;
    private  int mInset = 0;

    public ParallaxScaleTransformer(int parallaxId){
        mParallaxId = parallaxId;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(mParallaxId);

        // Pages at or beyond one page width away are left with whatever transform they last had.
        if ((parallaxView != null) && (position > -1 && position < 1)) {
            // The view has been found and it's position is within the range visible in the
            // adapter. Now we simply apply a parallax effect using translationX

            // Calculate the translationX value from the position & width of the view.
            // The '0.6f' value can be adjusted to give a greater/lower parallax effect
            float translateValue = parallaxView.getWidth() * position * 0.6f;

            // We then apply it using the view's translationX
            parallaxView.setTranslationX(-translateValue);
            // For example, page width 1000 and inset 100 give a scale of 0.9.
            float scaleDiff = (page.getWidth() - mInset) / (float) page.getWidth();   // max size of view compared to full width
            if (position == 0) {
                // The centred page is always reset to full size.
                page.setScaleX(1f);
                page.setScaleY(1f);
            } else {
                page.setScaleX(scaleDiff);
                page.setScaleY(scaleDiff);
            }
        }
    }
}
