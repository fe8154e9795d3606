// Replaces com.olive.commonframework.view.adapter.ECFSimpleAdapter (outside library that can't be
// had): own code written from the app's callers, built on android.widget.SimpleAdapter.
package com.olive.commonframework.view.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds from[i] to the view to[i] of each row, in order. Each value (and its text) is offered to
 * the view binder first; when the binder returns false the value is shown as the view's text.
 * The same key may be bound to several views, and a view may be bound more than once.
 */
public class ECFSimpleAdapter extends SimpleAdapter {

	/** Returns true when it has bound the value to the view itself. */
	public interface ViewBinder extends SimpleAdapter.ViewBinder {
	}

	/**
	 * @param binder the view binder to start with (every caller passes null and may set one
	 *               later with setViewBinder)
	 */
	public ECFSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, ViewBinder binder) {
		super(context, data, resource, from, to);
		setViewBinder(binder);
	}
}
