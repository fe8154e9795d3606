// Stand-in replacement for the com.olive.tools library's ImageUtility, written from this app's calls
// (the photo slots of the repair and sell forms, the splash launch image).
package com.olive.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {

	/**
	 * Decodes the picture file so that it fits within width x height (aspect kept); null when the
	 * file is missing or not a picture.
	 */
	public static Bitmap getBitmapFromPath(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null || width <= 0 || height <= 0) {
			return bmp;
		}
		Bitmap zoomed = zoomBitmap(bmp, width, height);
		if (zoomed != bmp) {
			bmp.recycle();
		}
		return zoomed;
	}

	/**
	 * Scales the bitmap down to fit within width x height, keeping its aspect; returns the same
	 * bitmap when it already fits.
	 */
	public static Bitmap zoomBitmap(Bitmap bmp, int width, int height) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (w <= width && h <= height) {
			return bmp;
		}
		float scale = Math.min((float) width / w, (float) height / h);
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	public static void recycle(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}
}
