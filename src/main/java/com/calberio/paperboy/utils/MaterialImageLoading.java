/*
 * Fades an ImageView in with three animators started together: view alpha from 0 to 1, a color
 * filter on the drawable, and a progress value that the filter reads for saturation. The drawable
 * is captured at construction, so the image must be set before animate is called. Call it as
 * animate(view).setDuration(ms).start(); cancel only works after start has built the animators.
 */
package com.calberio.paperboy.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class MaterialImageLoading {
	final ImageView imageView;
	final Drawable drawable;
	
	ValueAnimator fractionAnimator;
	ValueAnimator saturationAnimator;
	ObjectAnimator alphaAnimator;
	float fraction;
	
	/**
	 * With the 3000 ms default, progress runs 3000 ms, the filter 2250 ms and alpha 1500 ms.
	 */
	int duration = 3000;

	

	private MaterialImageLoading(ImageView imageView) {
		this.imageView = imageView;
		this.drawable = imageView.getDrawable();
	}

	public static MaterialImageLoading animate(ImageView imageView) {
		return new MaterialImageLoading(imageView);
	}
	
	public int getDuration() {
		return duration;
	}

	public MaterialImageLoading setDuration(int duration) {
		this.duration = duration;
		return this;
	}
	
	/**
	 * Creates a color matrix that scales the red, green and blue channels by 1 + fraction
	 * around mid-gray.
	 * 
	 * @param fraction a value between 0 and 1
	 * @return color matrix
	 */
	private ColorMatrix createColorMatrix(float fraction) {
		float value = fraction + 1.0f;
		// Fraction 0 gives value 1 and offset 0, the identity. Fraction 1 gives value 2 and offset
		// -127.5, so a channel at 200 becomes 272.5 and is clamped to 255.
		float offset = (-0.5f * value + 0.5f) * 255;

		float[] m = new float[] { 
				value, 0, 0, 0, offset,
				0, value, 0, 0, offset,
				0, 0, value, 0, offset, 
				0, 0, 0, 1, 0 };
		return new ColorMatrix(m);
	}

	private void buildAnimators(int durationMillis) {
		fractionAnimator = ValueAnimator.ofFloat(0.2f, 1f);
		fractionAnimator.setDuration(durationMillis);
		fractionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// Stores the animated fraction, which runs 0 to 1, not the animator's 0.2 to 1
				// value.
				fraction = animation.getAnimatedFraction();				
			}
		});

		saturationAnimator = ValueAnimator.ofFloat(0f, 1f);
		saturationAnimator.setDuration(durationMillis * 3 / 4);
		saturationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				ColorMatrix colorMatrix = createColorMatrix(animation.getAnimatedFraction());
				colorMatrix.setSaturation(fraction);
				ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
				drawable.setColorFilter(colorFilter);
			}
		});

		alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
		alphaAnimator.setDuration(durationMillis / 2);
	}

	/** Starts the animation */
	public void start() {
		// Animators are rebuilt on every start from the current duration, so setDuration must come
		// before start.
		buildAnimators(duration);
		fractionAnimator.start();
		saturationAnimator.start();
		alphaAnimator.start();
	}

	/** Stops the animation immediately */
	public void cancel() {
		fractionAnimator.cancel();
		saturationAnimator.cancel();
		alphaAnimator.cancel();
	}

}
