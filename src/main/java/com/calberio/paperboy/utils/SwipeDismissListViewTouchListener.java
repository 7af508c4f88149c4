package com.calberio.paperboy.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;

/**
 * A {@link View.OnTouchListener} that lets the items of an {@link AbsListView} be swiped
 * to the left or to the right.
 * <p/>
 * <p>After creating the listener, the caller should also call
 * {@link AbsListView#setOnScrollListener(AbsListView.OnScrollListener)}, passing
 * in the scroll listener returned by {@link #makeScrollListener()}. If a scroll listener is
 * already assigned, the caller should still pass scroll changes through to this listener. This will
 * ensure that this {@link SwipeDismissListViewTouchListener} is paused during list view
 * scrolling.</p>
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
	// Cached ViewConfiguration and system-wide constant values
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationDuration;

	// Fixed properties
	private final AbsListView listView;
	private final SwipeCallbacks callbacks;
	private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

	// Transient properties
	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private int downPosition;
	private View downView;
	private boolean disabled;
	private int swipeOffset;

	/**
	 * The callback interface used by {@link SwipeDismissListViewTouchListener} to inform its client
	 * about a completed swipe of a list item.
	 */
	public interface SwipeCallbacks {
		/**
		 * Called to determine whether the given position can be swiped.
		 */
		boolean canSwipe(int position);

		/**
		 * Called when the user has swiped a list item to the right.
		 *
		 * @param listView               The originating {@link AbsListView}.
		 * @param position               The position of the swiped item.
		 */
		void onSwipeRightComplete(AbsListView listView, int position);

		void onSwipeLeftComplete(AbsListView listView, int position);
	}

	/**
	 * Constructs a new swipe touch listener for the given list view.
	 *
	 * @param listView The list view whose items should be swipeable.
	 * @param callbacks The callbacks to notify about swipes.
	 */
	public SwipeDismissListViewTouchListener(AbsListView listView, SwipeCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		// The minimum fling speed is 16 times the system minimum, so only fast flicks dismiss an
		// item that was not dragged past half the width.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callbacks;
	}

	/**
	 * Enables or disables (pauses or resumes) watching for swipe gestures.
	 *
	 * @param enabled Whether or not to watch for gestures.
	 */
	public void setEnabled(boolean enabled) {
		disabled = !enabled;
	}

	/**
	 * Returns an {@link AbsListView.OnScrollListener} to be added to the {@link
	 * AbsListView} using {@link AbsListView#setOnScrollListener(AbsListView.OnScrollListener)}.
	 * If a scroll listener is already assigned, the caller should still pass scroll changes through
	 * to this listener. This will ensure that this {@link SwipeDismissListViewTouchListener} is
	 * paused during list view scrolling.
	 *
	 * @see SwipeDismissListViewTouchListener
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean handled = false;
		// The width is read lazily, because the list may not be laid out at construction. It is
		// re-read until it is at least 2, and after that it is never updated.
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (disabled) {
					break;
				}

				// Find the child view that was touched (perform a hit test)
				Rect rect = new Rect();
				int childCount = listView.getChildCount();
				int[] listViewCoordinates = new int[2];
				listView.getLocationOnScreen(listViewCoordinates);
				int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
				int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
				View child;
				for (int i = 0; i < childCount; i++) {
					child = listView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						downView = child;
						break;
					}
				}

				// downView is null here unless a child was hit, since UP and CANCEL both reset it.
				if (downView != null) {
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					downPosition = listView.getPositionForView(downView);
					if (callbacks.canSwipe(downPosition)) {
						// A tracker exists only for swipeable positions. While it is null, MOVE,
						// UP and CANCEL ignore the gesture.
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(motionEvent);
					} else {
						// Cancel
						downView = null;
					}
				}
				// Returning false on down lets the list still handle clicks and scrolling.
				handled = false;
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) {
					break;
				}

				float deltaX = motionEvent.getRawX() - downX;
				velocityTracker.addMovement(motionEvent);
				// The 1000 makes velocities pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// A drag past half the width dismisses at any speed. For example, at a width of
				// 1080 any deltaX beyond 540 either way dismisses.
				if (Math.abs(deltaX) > viewWidth / 2) {
					dismiss = true;
					dismissRight = deltaX > 0;
				}
				else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
						&& absVelocityY < absVelocityX && swiping) {
					// dismiss only if flinging in the same direction as dragging
					dismiss = (velocityX < 0) == (deltaX < 0);
					// The direction comes from the fling velocity, not from the drag distance.
					dismissRight = velocityTracker.getXVelocity() > 0;
				}
				// A position that has become invalid falls through to the snap-back animation.
				if (dismiss && downPosition != AbsListView.INVALID_POSITION) {
					// dismiss
					final View downView = this.downView; // downView gets null'd before animation ends
					final int downPosition = this.downPosition;
					final boolean swipeRight = dismissRight;
					// The row slides off by a full width and fades out. completeSwipe then
					// restores it and leaves removal to the callback.
					ViewPropertyAnimator animator = this.downView.animate();
							animator.translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							completeSwipe(downView, downPosition, swipeRight);
						}
					});
				} else {
					// cancel
					this.downView.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(null);

				}
				// All transient state is reset so the next gesture starts clean.
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				downPosition = AbsListView.INVALID_POSITION;
				swiping = false;
				handled = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null || disabled) {
					break;
				}

				velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				// A swipe starts when horizontal movement passes the touch slop and vertical
				// movement is under half of it. For example, with slop 16, dx 30 and dy 10 starts
				// a swipe, while dx 30 and dy 15 does not.
				if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					// Subtracting the slop stops the row from jumping by the slop distance when
					// the swipe begins.
					swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
					// Keeps parents from taking over the gesture once it counts as a horizontal
					// swipe.
					listView.requestDisallowInterceptTouchEvent(true);

					// Cancel ListView's touch (un-highlighting the item)
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					// The list is sent a cancel so it drops its pressed state and its own gesture.
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(motionEvent.getActionIndex()
									<< MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (swiping) {
					downView.setTranslationX(deltaX - swipeOffset);
					// Alpha reaches 0 at half the width. For example, at width 1000 a deltaX of
					// 250 gives alpha 0.5.
					downView.setAlpha(Math.max(0f, Math.min(1f,
							1f - 2f * Math.abs(deltaX) / viewWidth)));
					handled = true;
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker == null) {
					break;
				}

				// A row that never started swiping has not moved, so it needs no snap-back.
				if (downView != null && swiping) {
					// cancel
					downView.animate()
							.translationX(0)
							.alpha(1)
							.setDuration(animationDuration)
							.setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				downPosition = AbsListView.INVALID_POSITION;
				swiping = false;
				break;
		}

		return handled;
	}

	/**
	 * Translation and alpha are restored before notifying, since list item views are reused for
	 * other rows.
	 */
	private void completeSwipe(View downView, int downPosition, boolean dismissRight) {
		downView.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(null);
		if (dismissRight) {
			callbacks.onSwipeRightComplete(listView, downPosition);
		} else {
			callbacks.onSwipeLeftComplete(listView, downPosition);
		}
	}
}
