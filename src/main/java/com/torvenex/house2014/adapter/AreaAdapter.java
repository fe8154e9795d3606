package com.torvenex.house2014.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenex.house2014.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of estates; each shows its map's "title".
 */
public class AreaAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> mylist;

	public AreaAdapter(Context context, List<Map<String, Object>> mylist) {
		this.context = context;
		this.mylist = mylist;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.frgmt_addresschoose_listitem, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.addresschoose_tv_title);
		title.setText(String.valueOf(mylist.get(position).get("title")));
		return convertView;
	}
}
