/*
 * Feeds a list view with address rows built from maps: each row shows the "name" value, the
 * "province", "city" and "area" values joined together, and the "address" value. The adapter keeps
 * the list object it is given, so the count and rows follow whatever that list holds when they are
 * read.
 */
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

public class AddressAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> mylist;
	
	/**
	 * 适配器初始化函数.
	 * @param context 
	 * @param mylist 列表数据
	 */
	public AddressAdapter(Context context,List<Map<String, Object>> mylist )
	{
		this.context = context;
		this.mylist = mylist;
	}
	

	@Override
	public int getCount() {
		return this.mylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mylist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as its id.
		return arg0;
	}

	/**
	 * 对listview中的组件进行赋值展示.
	 * @param position 位置
	 * @param old 复用
	 * @param parent list中的父组件
	 */
	public View getView(final int position, View old, ViewGroup parent) {
		// Every call inflates a new item_address row; the recycled view passed in as old is not
		// used, and the holder only groups the three text views for this call.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View V = inflater.inflate(R.layout.item_address, null);
		
		ViewHolder holder = new ViewHolder();   
        holder.name = (TextView)V.findViewById(R.id.item_address_txt_name);
        holder.area = (TextView)V.findViewById(R.id.item_address_txt_area);
        holder.address = (TextView)V.findViewById(R.id.item_address_txt_address);
   
        // Each value is read with toString, so a map lacking one of these keys throws
        // NullPointerException.
        holder.name.setText(this.mylist.get(position).get("name").toString());
        // The three parts are joined with no separator, e.g. "A", "B" and "C" show as "ABC".
        holder.area.setText(this.mylist.get(position).get("province").toString() + this.mylist.get(position).get("city").toString() + this.mylist.get(position).get("area").toString());
        holder.address.setText(this.mylist.get(position).get("address").toString());
		return V;
	}

	/**
	 * 每一行的所有组件.
	 */
	class ViewHolder
    {      
        TextView name;
        TextView area;
        TextView address;
    } 
}
