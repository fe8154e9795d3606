package com.torvenex.house2014.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.olive.commonframework.view.adapter.ECFSimpleAdapter;
import com.torvenex.house2014.R;

/**
 * Colours a notice row by its "isread" value ("1" read, "0" unread): read rows in the light text colour, unread rows in
 * the default text colour. Any other value is left to the adapter.
 */
public class ContactViewBinder implements ECFSimpleAdapter.ViewBinder {
	private Context context;

	public ContactViewBinder(Context ctx) {
		context = ctx;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean read = "1".equals(textRepresentation);
		if (!read && !"0".equals(textRepresentation)) {
			return false;
		}
		((TextView) view).setTextColor(context.getResources().getColor(
				read ? R.color.color_light_text : R.color.color_default_text));
		return true;
	}
}
