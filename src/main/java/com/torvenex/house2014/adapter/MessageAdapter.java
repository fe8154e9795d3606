/*
 * Shows message rows from maps: "pname" as the name, "addtime" as the date and "title" as the
 * description text.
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

public class MessageAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> mylist;
	
	public MessageAdapter(Context context,List<Map<String, Object>> mylist )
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
		// Every call inflates a new item_message row and ignores old, so no row views are reused.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View V = inflater.inflate(R.layout.item_message, null);
		
		ViewHolder holder = new ViewHolder();   
        holder.name = (TextView)V.findViewById(R.id.item_message_txt_name);
        holder.date = (TextView)V.findViewById(R.id.item_message_txt_date);
        holder.description = (TextView)V.findViewById(R.id.item_message_txt_description);
   
        // Each value goes through toString, so a map missing any of the three keys throws
        // NullPointerException.
        holder.name.setText(this.mylist.get(position).get("pname").toString());
        holder.date.setText(this.mylist.get(position).get("addtime").toString());
        holder.description.setText(this.mylist.get(position).get("title").toString());
        
		return V;
	}

	class ViewHolder
    {      
        TextView name;
        TextView date;
        TextView description;
    } 
}
