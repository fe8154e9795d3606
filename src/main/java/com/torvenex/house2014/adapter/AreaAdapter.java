/*
 * Binds a list of estate maps to rows, putting each map's "title" into the row's title view.
 */
package com.torvenex.house2014.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.torvenex.house2014.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of estates; each shows its map's "title".
 */
public class AreaAdapter extends SimpleAdapter {

	public AreaAdapter(Context context, List<Map<String, Object>> mylist) {
		super(context, mylist, R.layout.frgmt_addresschoose_listitem, new String[] { "title" },
				new int[] { R.id.addresschoose_tv_title });
	}
}
