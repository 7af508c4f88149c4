/*
 * Turns a drag from one edge into a swipe-to-finish gesture for the activity that hosts this
 * layout. Both touch entry points feed track, which records velocity and measures the motion
 * against the drag direction. It claims the gesture once the motion passes the touch slop, beats
 * the sideways motion and no child can still scroll that way. While dragging, setDragOffset moves
 * every child and reports progress to the listener. On release, release animates to the full size
 * and finishes the activity, or animates back to zero. The context must be an Activity when a
 * swipe completes.
 */
package com.calberio.paperboy.customviews;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets the user drag the content away from one edge (LEFT: to the right, BOTTOM: upwards) once
 * nothing inside can scroll that way. Let go past FINISH_FRACTION of the size, or flung when fling
 * back is on, the content slides out and the activity finishes; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge { LEFT, BOTTOM }

    public interface SwipeBackListener {
        /**
         * @param progress part of the way to the point where letting go finishes, 0 to 1
         * @param offset   dragged distance as a part of the layout's size, 0 to 1
         */
        void onSwipeProgress(float progress, float offset);
    }

    /**
     * For example, on a 1080 px wide layout with the LEFT edge, letting go past 432 px finishes.
     */
    private static final float FINISH_FRACTION = 0.4f;
    /**
     * Converted to pixels with the screen density, so at density 3 a fling needs more than 3000 px
     * per second.
     */
    private static final int FLING_DP_PER_SECOND = 1000;

    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.LEFT;
    private boolean enableFlingBack = true;
    private SwipeBackListener listener;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a drag starts takes the rest of the gesture away from the children.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Always true, so the later events of a gesture that reached this method keep arriving
        // here.
        return true;
    }

    private boolean track(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Distance moved towards the drag direction, and across it
        float along = dragEdge == DragEdge.LEFT ? ev.getX() - downX : downY - ev.getY();
        float across = dragEdge == DragEdge.LEFT ? ev.getY() - downY : ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with touchSlop 24, a move of 30 px along and 10 px across starts a
                // drag, while 30 along and 40 across does not. After this, the parent may no
                // longer intercept, so an outer scroller cannot take the gesture.
                if (!dragging && along > touchSlop && along > Math.abs(across) && !canScroll(this)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving back past the start point clamps at zero rather than shifting the
                    // content the other way.
                    setDragOffset(Math.max(0, along));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Units of 1000 give pixels per second, matching the threshold. For BOTTOM the
                    // Y velocity is negated because upward motion has negative Y.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = dragEdge == DragEdge.LEFT ? velocityTracker.getXVelocity() : -velocityTracker.getYVelocity();
                    boolean fling = enableFlingBack
                            && velocity > FLING_DP_PER_SECOND * getResources().getDisplayMetrics().density;
                    // Either condition finishes; a slow release short of 40% of the size slides
                    // back.
                    release(dragOffset > FINISH_FRACTION * getSize() || fling);
                }
                dragging = false;
                // The tracker is released at the end of every gesture and obtained again on the
                // next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // During a drag, returning true from interception hands the gesture to onTouchEvent.
        return dragging;
    }

    private void release(boolean finish) {
        // Animates from the current offset to the full size or to zero, using setDragOffset for
        // each frame so the listener also sees the slide.
        ValueAnimator animator = ValueAnimator.ofFloat(dragOffset, finish ? getSize() : 0);
        animator.addUpdateListener(animation -> setDragOffset((float) animation.getAnimatedValue()));
        if (finish) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((Activity) getContext()).finish();
                }
            });
        }
        animator.start();
    }

    private void setDragOffset(float offset) {
        dragOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            if (dragEdge == DragEdge.LEFT) {
                getChildAt(i).setTranslationX(offset);
            } else {
                // Negative for BOTTOM so the content moves up.
                getChildAt(i).setTranslationY(-offset);
            }
        }
        if (listener != null) {
            // For example, an offset of 216 on a 1080 px layout gives fraction 0.2 and progress
            // 0.5; from 432 px on, progress stays at 1.
            float fraction = offset / getSize();
            listener.onSwipeProgress(Math.min(1f, fraction / FINISH_FRACTION), fraction);
        }
    }

    private int getSize() {
        return dragEdge == DragEdge.LEFT ? getWidth() : getHeight();
    }

    /**
     * Whether a visible view in this tree can still scroll the way the drag would move it.
     */
    private boolean canScroll(View view) {
        // Hidden subtrees are skipped, so they cannot block the swipe.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        // canScrollHorizontally(-1) asks whether content can still move back towards its left
        // start, which a rightward drag would otherwise do. canScrollVertically(1) asks whether
        // content can still scroll down, which an upward drag would do. The check starts with this
        // layout itself.
        if (dragEdge == DragEdge.LEFT ? view.canScrollHorizontally(-1) : view.canScrollVertically(1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
