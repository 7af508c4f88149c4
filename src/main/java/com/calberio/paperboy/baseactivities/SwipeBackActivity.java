/*
 * Wraps any layout set through setContentView in a SwipeBackLayout that drags from the left edge,
 * laid over a full-size black view. As the page is swiped, onSwipeProgress lowers that view's
 * alpha, so the dimming fades as the page moves away.
 */
package com.calberio.paperboy.baseactivities;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calberio.paperboy.customviews.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity implements SwipeBackLayout.SwipeBackListener {

    private static final SwipeBackLayout.DragEdge DRAG_EDGE = SwipeBackLayout.DragEdge.LEFT;

    private SwipeBackLayout swipeBackLayout;
    private ImageView shadowView;

    @Override
    public void setContentView(int layoutResID) {
        // The wrapper is built first, because createLayout creates the swipeBackLayout that the
        // content is added to.
        super.setContentView(createLayout());

        // Inflated with no parent, so layout attributes on the layout's root that need a parent
        // are dropped.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(contentView);

    }

    private View createLayout() {
        RelativeLayout rl = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setDragEdge(DRAG_EDGE);
        swipeBackLayout.setOnSwipeBackListener(this);

        shadowView = new ImageView(this);
        // Black, so the alpha set while swiping dims what shows behind the page.
        shadowView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The shadow is added before the swipe layout, so it sits beneath it.
        rl.addView(shadowView, params);
        rl.addView(swipeBackLayout);
        return rl;
    }

    @Override
    public void onSwipeProgress(float progress, float offset) {
        // For example, an offset of 0.25 gives an alpha of 0.75; progress is not used.
        shadowView.setAlpha(1f - offset);
    }
}
