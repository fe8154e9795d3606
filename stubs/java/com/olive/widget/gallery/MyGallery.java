// Replaces com.olive.widget.gallery.MyGallery (outside library that can't be had): own code
// written from the app's caller (HouseBoardActivity).
package com.olive.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A Gallery that moves on to the next item by itself every setAnimTimes milliseconds, going back
 * to the first item after the last.
 */
public class MyGallery extends Gallery {
	private int animTimes;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 0)
				setSelection((getSelectedItemPosition() + 1) % count);
			postDelayed(this, animTimes);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts (or restarts) moving on every ms milliseconds. */
	public void setAnimTimes(int ms) {
		animTimes = ms;
		removeCallbacks(next);
		postDelayed(next, ms);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
