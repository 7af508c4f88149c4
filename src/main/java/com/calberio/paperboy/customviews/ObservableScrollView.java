/*
 * A scroll view that reports scroll changes to two optional listeners: one fires on every change,
 * the other only when the last child's bottom edge lines up with the viewport's bottom. It also
 * converts the current offset into a whole-number percentage.
 */
package com.calberio.paperboy.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ScrollCallbacks callbacks;

    public interface ScrollCallbacks {
        void onScrolled();
    }

    private OnBottomReachedListener bottomReachedListener;
    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Assumes at least one child; the last child's bottom marks the end of the content.
        View view = getChildAt(getChildCount() - 1);
        // Example: child bottom 2000, view height 800, scrollY 1200 gives 2000 - 2000 = 0, the
        // exact end. Only an exact zero counts, so the listener fires on each change that lands
        // there.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff == 0) {
            if (bottomReachedListener != null) {
                bottomReachedListener.onBottomReached();
            }
        }
        if (callbacks != null) {
            callbacks.onScrolled();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * Sets the callbacks.
     *
     * @param cb The callbacks.
     */
    public void setCallbacks(ScrollCallbacks cb) {
        callbacks = cb;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        bottomReachedListener = listener;
    }

    public int getScrollPercent() {
        View view = getChildAt(getChildCount() - 1);
        // Example: scrollY 600, bottom 2000, height 800 gives 600 / 1200 * 100 = 50. The cast
        // truncates, and the result only has meaning when the content is taller than the view.
        return (int) (getScrollY() * 1.0f / (view.getBottom() - getHeight()) * 100);
    }
}
