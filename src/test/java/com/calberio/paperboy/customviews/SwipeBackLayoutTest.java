/*
 * Checks how far a bottom-edge drag on SwipeBackLayout must go before it finishes the activity.
 * dragFinishes builds a fresh activity with the article page layout and sets the layout up with
 * fling-back off and a bottom drag edge. It then replays a down, two moves and an up, half a
 * second apart, and runs the looper for two seconds so any settling animation ends. A drag of 0.3
 * of the height must leave the activity open and one of 0.5 must close it, so the threshold lies
 * between the two.
 */
package com.calberio.paperboy.customviews;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.calberio.paperboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackLayoutTest {

    // Drags the page up from its bottom edge by the given part of its height, slowly, and lets go
    private boolean dragFinishes(float part) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        activity.setContentView(R.layout.article_item_page);
        controller.start().resume().visible();
        // As ArticlePageFragment sets it up
        SwipeBackLayout layout = (SwipeBackLayout) activity.findViewById(R.id.swipe_layout);
        // With fling-back off, only the distance decides, not the speed; the half-second steps
        // keep the drag slow in any case.
        layout.setEnableFlingBack(false);
        layout.setDragEdge(SwipeBackLayout.DragEdge.BOTTOM);

        float x = layout.getWidth() / 2f;
        // One pixel above the bottom, so the down event lands inside the view at its drag edge.
        float bottom = layout.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The first move of 40 pixels starts the drag; the last move and the up share a y, so the
        // release adds no motion. On a 2000-pixel layout, a part of 0.5 ends 1000 pixels up.
        float[] ys = {bottom, bottom - 40, bottom - part * layout.getHeight(), bottom - part * layout.getHeight()};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, actions[i], x, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.isFinishing();
    }

    @Test
    public void pageDraggedPastItsThresholdFinishesTheActivity() {
        assertFalse(dragFinishes(0.3f));
        assertTrue(dragFinishes(0.5f));
    }
}
