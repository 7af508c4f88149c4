/*
 * Turns a swipe on an article row into a read/unread toggle and paints feedback behind the moving
 * row. getMovementFlags decides which rows may swipe. onChildDraw moves the row on each frame and
 * fills the uncovered strip with the theme accent color and an icon. onSwiped hands the row's
 * position to the adapter once the swipe completes. Dragging is never offered.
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
import com.calberio.paperboy.adapters.ArticleRecyclerAdapter;
import com.calberio.paperboy.utils.ColorUtils;

public class ArticleTouchHelper extends ItemTouchHelper.SimpleCallback{

    private ArticleRecyclerAdapter adapter;
    private Context context;
    private Paint paint = new Paint();
    /**
     * Scratch edges of the colored strip, rewritten on every swipe frame; their values only mean
     * something within one onChildDraw call.
     */
    float top,bottom,left,right;

    public  ArticleTouchHelper(ArticleRecyclerAdapter adapter, Context context){
        // The helper does not use these directions, because getMovementFlags overrides them with
        // no drag and START/END swipe.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        // START and END follow layout direction, so swiping also works in right-to-left layouts.
        // An ad slot holds no article to mark, so it does not swipe.
        int swipeFlags = viewHolder.getItemViewType() == ArticleRecyclerAdapter.AD_TYPE ? 0 : ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Both directions toggle, so direction is ignored. The position goes through unchecked and
        // can be RecyclerView.NO_POSITION (-1) when the row is no longer bound.
        adapter.toggleMarkAsRead(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes are drawn; in any other state neither the row nor super is touched.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            try {
                View itemView = viewHolder.itemView;
                top = itemView.getTop();
                bottom = itemView.getBottom();
                // The row is shifted by hand rather than through super, which only runs when dX is
                // zero.
                viewHolder.itemView.setTranslationX(dX);
                if (dX > 0) {
                    right = dX;
                    left = itemView.getLeft();
                    paint.setColor(ColorUtils.getThemeAccentColor(context));
                    RectF background = new RectF(left, top, right, bottom);

                    c.drawRect(background, paint);
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fab_mark_all_read);
                    // A 96-pixel square icon, 128 pixels in from the left edge and centered
                    // vertically (96 / 2 is 48). For top 400 and height 200 it spans y 452 to 548.
                    RectF iconDest = new RectF(left + 128, top + itemView.getHeight() / 2 - 96 / 2, left + 128 + 96, top + itemView.getHeight() / 2 + 96 / 2);

                    c.drawBitmap(icon, null, iconDest, paint);
                } else if (dX < 0) {
                    right = itemView.getRight();
                    // dX is negative here, so the strip runs back from the right edge by the swipe
                    // distance: right 1080 and dX -300 give 780 to 1080.
                    left = itemView.getRight() + dX;
                    paint.setColor(ColorUtils.getThemeAccentColor(context));
                    RectF background = new RectF(left, top, right, bottom);

                    c.drawRect(background, paint);
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fab_mark_all_read);
                    // Mirror of the right-swipe icon: its right edge sits 128 pixels in from the
                    // row's right edge, so right 1080 gives x 856 to 952.
                    RectF iconDest = new RectF(right - 96 - 128, top + itemView.getHeight() / 2 - 96 / 2, right - 128, top + itemView.getHeight() / 2 + 96 / 2);

                    c.drawBitmap(icon, null, iconDest, paint);
                }

                else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            catch (Exception e) {
                // Any drawing failure is printed, and that frame goes without the strip.
                e.printStackTrace();
            }
        }
    }

}
