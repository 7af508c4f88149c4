/*
 * A floating action button that meets the AnimatedFab contract by switching its visibility
 * directly instead of animating. Hiding uses INVISIBLE, so the button keeps its layout space and
 * nearby views do not shift when it appears or disappears.
 */
package com.calberio.paperboy.customviews;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

public class MorphingFab extends FloatingActionButton implements AnimatedFab {
    public MorphingFab(Context context) {
        super(context);
    }

    public MorphingFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MorphingFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Shows the button without animation
    @Override
    public void show() {
        // Passing zeros sends both show paths through the same single visibility change.
        show(0f, 0f);
    }

    @Override
    public void show(float rotation, float translationY) {
        setVisibility(VISIBLE);
    }

    // Hides the button without animation
    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }
}
