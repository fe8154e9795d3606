// Replaces com.olive.widget.gallery.TipPointView (outside library that can't be had): own code
// written from the app's caller (HouseBoardActivity).
package com.olive.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each item, centred in the view; the current one is drawn in another
 * colour.
 */
public class TipPointView extends View {
	private int pointCount;
	private int currentPoint;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TipPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPointCount(int n) {
		pointCount = n;
		invalidate();
	}

	public void setCurrentPoint(int i) {
		currentPoint = i;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = Math.min(getHeight() / 4f, 4 * getResources().getDisplayMetrics().density);
		float step = r * 3;
		float x = (getWidth() - step * (pointCount - 1)) / 2f;
		for (int i = 0; i < pointCount; i++) {
			paint.setColor(i == currentPoint ? Color.rgb(255, 80, 0) : Color.LTGRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
		}
	}
}
