package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the TagView library's TagView: shows each tag as a rounded label, laid out in rows
 * that wrap, and reports a tap on a tag with the tag and its position.
 */
public class TagView extends ViewGroup {
    private final int spacing = dp(5);
    private OnTagClickListener onTagClickListener;

    public TagView(Context context) {
        super(context);
    }

    /**
     * Reads no custom XML attributes, unlike TagView, which takes its tag margins and paddings
     * from them; spacing and padding are fixed here.
     */
    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTag(Tag tag) {
        TextView label = new TextView(getContext());
        label.setText(tag.text);
        label.setTextColor(tag.tagTextColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(dp(100));
        label.setBackground(background);
        label.setOnClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(tag, indexOfChild(v));
            }
        });
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeAll() {
        removeAllViews();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int[] size = placeTags(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeTags(r - l, true);
    }

    /** Places the tags left to right in rows that wrap at maxWidth; gives the width and height used. */
    private int[] placeTags(int maxWidth, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w + getPaddingRight() > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            widest = Math.max(widest, x + w + getPaddingRight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return new int[] {widest, y + rowHeight + getPaddingBottom()};
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface OnTagClickListener {
        void onTagClick(Tag tag, int position);
    }
}
