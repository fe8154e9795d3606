/*
 * Shows housing rows from maps: the "xq" value in one text view, and the "ld", "dy" and "hn"
 * values joined with no separator in another.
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

public class HouseAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> mylist;
	
	public HouseAdapter(Context context,List<Map<String, Object>> mylist )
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
		// Position serves as the id.
		return arg0;
	}

	public View getView(final int position, View old, ViewGroup parent) {
		// Inflates a fresh item_house row each call without using the recycled old view.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View V = inflater.inflate(R.layout.item_house, null);
		
		ViewHolder holder = new ViewHolder();   
        holder.area = (TextView)V.findViewById(R.id.item_house_txt_area);
        holder.address = (TextView)V.findViewById(R.id.item_house_txt_address);
   
        // Values go through toString, so a map missing any of the four keys throws
        // NullPointerException.
        holder.area.setText(this.mylist.get(position).get("xq").toString());
        holder.address.setText(this.mylist.get(position).get("ld").toString() + this.mylist.get(position).get("dy").toString()+ this.mylist.get(position).get("hn").toString());
        
		return V;
	}

	class ViewHolder
    {      
        TextView area;
        TextView address;
    } 
}
