// Replaces com.olive.widget.RefreshListView.ScrollListView (outside library that can't be had):
// own code written from the app's callers (HouseBoardActivity, MarketActivity, MessageListActivity).
package com.olive.widget.RefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one pull-to-refresh header row (so item rows start at position 1). Dragging down
 * from the top of the list past a threshold and releasing calls onRefresh; the header's text shows
 * the state until onRefreshComplete.
 */
public class ScrollListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String PULL = "下拉刷新";
	private static final String RELEASE = "松开刷新";
	private static final String REFRESHING = "正在刷新...";

	private TextView header;
	private int padding;
	private float threshold;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		padding = (int) (10 * density);
		threshold = 60 * density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, padding, 0, padding);
		header.setText(PULL);
		// Not selectable, so a tap on the header reaches no item click listener.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends the refresh started by a pull: the header returns to its resting state. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText(PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = !refreshing && getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				float dy = Math.max(0, ev.getY() - startY);
				header.setPadding(0, padding + (int) (dy / 2), 0, padding);
				header.setText(dy > threshold ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				header.setPadding(0, padding, 0, padding);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - startY > threshold) {
					refreshing = true;
					header.setText(REFRESHING);
					if (listener != null)
						listener.onRefresh();
				} else {
					header.setText(PULL);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
