/*
 * Universal Image Loader displayer that always sets the bitmap first. It then runs a
 * MaterialImageLoading fade of the given length on the wrapped view, but only when the image came
 * from a source enabled by the constructor flags.
 */
package com.calberio.paperboy.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class MaterialFadeInBitmapDisplayer implements BitmapDisplayer {

	private final int durationMillis;
	private final boolean animateFromNetwork;
	private final boolean animateFromDisk;
	private final boolean animateFromMemory;
	
	public MaterialFadeInBitmapDisplayer(int durationMillis) {
		// All three sources animate by default.
		this(durationMillis, true, true, true);
	}
	
	public MaterialFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory) {
		this.durationMillis = durationMillis;
		this.animateFromNetwork = animateFromNetwork;
		this.animateFromDisk = animateFromDisk;
		this.animateFromMemory = animateFromMemory;
	}
	
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(bitmap);

		// Only network, disk cache and memory cache are checked, so loads from any other source
		// are shown without animation.
		if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) ||
			(animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE) ||
			(animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
			
			animate(imageAware.getWrappedView(), durationMillis);
		}
	}

	public static void animate(View imageView, int durationMillis) {
		// A null view skips the animation; a non-null view must be an ImageView, or the cast
		// throws.
		if (imageView != null) {
			MaterialImageLoading.animate((ImageView) imageView).setDuration(durationMillis).start();
		}
	}
}
