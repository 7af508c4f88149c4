/*
 * Builds a rectangle drawable filled with a linear gradient of one color, whose alpha ramps from
 * zero up to the color's own alpha. The colors are computed once here. The shader is created later
 * in resize from the drawable's actual width and height, and gravity picks which edge is opaque.
 */
package com.calberio.paperboy.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class GradientDrawableFactory {

    public static Drawable createGradientDrawable(int startColor, int stepCount, int gravity) {
        // At least two steps are needed so that stepCount - 1 below is never zero.
        stepCount = Math.max(stepCount, 2);
        final int[] colors = new int[stepCount];
        final PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        final int red = Color.red(startColor);
        final int green = Color.green(startColor);
        final int blue = Color.blue(startColor);
        final int alpha = Color.alpha(startColor);
        for (int i = 0; i < stepCount; i++) {
            // i * 1f forces float division, so stepCount 3 gives ratios 0, 0.5 and 1. Each ratio
            // goes through MathUtils.pow with exponent 3 before it scales alpha, so the first
            // color has zero alpha and the last keeps the full alpha.
            float v = MathUtils.pow(i * 1f / (stepCount - 1), 3);
            float m = MathUtils.constrain(0, 1, v);
            colors[i] = Color.argb((int) (alpha * m), red, green, blue);
        }
        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;
        // Points are fractions of the size and are scaled in resize. Colors run from start to end,
        // so Gravity.LEFT starts at the right edge and ends opaque at the left. With no horizontal
        // gravity, both x values stay 0.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                startX = 1;
                endX = 0;
                break;
            case Gravity.RIGHT:
                endX = 1;
                startX = 0;
                break;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                startY = 1;
                endY = 0;
                break;
            case Gravity.BOTTOM:
                endY = 1;
                startY = 0;
                break;
        }
        // The final copies let the anonymous ShaderFactory capture the chosen coordinates.
        final float finalStartX = startX;
        final float finalStartY = startY;
        final float finalEndX = endX;
        final float finalEndY = endY;
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(finalStartX * width, finalStartY * height, finalEndX * width, finalEndY * height, colors, null, Shader.TileMode.CLAMP);
            }
        });
        return drawable;
    }
}
