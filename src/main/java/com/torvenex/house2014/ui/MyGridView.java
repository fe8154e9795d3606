/*
 * GridView that logs touch actions and hands only down and up events to the normal grid handling.
 */
package com.torvenex.house2014.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("ACTION_DOWN");
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
			System.out.println("ACTION_UP");
			return super.onTouchEvent(ev);
		// Move events are not passed on and return false, so dragging does not reach GridView's
		// own move handling.
		case MotionEvent.ACTION_MOVE:
			System.out.println("ACTION_MOVE");
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return false;
	}
}
