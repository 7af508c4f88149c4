/*
 * Lets the user swipe an article row either way to toggle its read state through the adapter,
 * while ad rows cannot be swiped. As the row slides, an accent-coloured strip with an icon is
 * drawn on the side it uncovers. Reordering by drag is refused. The edge fields are overwritten on
 * every draw, holding only the current frame's geometry.
 */
package com.calberio.paperboy.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.BaseArticleAdapter;
import com.calberio.paperboy.utils.ColorUtils;

public class SwipeMarkReadCallback extends ItemTouchHelper.SimpleCallback {
    private BaseArticleAdapter adapter;
    private Context context;
    float top;
    float bottom;
    float left;
    float right;
    private Paint paint = new Paint();

    public SwipeMarkReadCallback(BaseArticleAdapter adapter, Context context) {
        // drag: up | down, swipe: left | right
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means no drag can reorder rows.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position at the moment of the swipe selects the article whose read state
        // flips.
        adapter.toggleRead(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // no drag, swipe: start | end; an ad slot holds no story to mark
        return makeMovementFlags(0, viewHolder.getItemViewType() == BaseArticleAdapter.AD ? 0 : ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes draw anything here; every other action state draws nothing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            try {
                View itemView = viewHolder.itemView;
                top = itemView.getTop();
                bottom = itemView.getBottom();
                // The row is translated by hand, so the strip drawn behind it stays exposed.
                viewHolder.itemView.setTranslationX(dX);
                if (dX > 0) {
                    right = dX;
                    left = itemView.getLeft();
                    paint.setColor(ColorUtils.getAccentColor(context));
                    RectF background = new RectF(left, top, right, bottom);
                    c.drawRect(background, paint);
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fab_mark_all_read);
                    // The 96 px icon sits 128 px from the left edge and is centred vertically.
                    // Example: top 300 and height 200 put it at y 352 to 448. Integer division
                    // halves the height.
                    c.drawBitmap(icon, null, new RectF(left + 128f, top + itemView.getHeight() / 2 - 48f, left + 128f + 96f, top + itemView.getHeight() / 2 + 48f), paint);
                } else if (dX < 0) {
                    right = itemView.getRight();
                    // dX is negative, so the strip runs from right + dX to the right edge and
                    // covers only the uncovered width.
                    left = itemView.getRight() + dX;
                    paint.setColor(ColorUtils.getAccentColor(context));
                    RectF background = new RectF(left, top, right, bottom);
                    c.drawRect(background, paint);
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fab_mark_all_read);
                    // The icon mirrors the right swipe: it spans from right - 224 to right - 128.
                    c.drawBitmap(icon, null, new RectF(right - 96f - 128f, top + itemView.getHeight() / 2 - 48f, right - 128f, top + itemView.getHeight() / 2 + 48f), paint);
                } else {
                    // At dX zero there is nothing to uncover, so the default drawing applies.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            } catch (Exception ex) {
                // Drawing errors are logged instead of being thrown out of the draw pass.
                ex.printStackTrace();
            }
        }
    }
}
