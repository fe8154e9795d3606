/*
 * Lists exchangeable goods from maps with "title", "price", "pic" and "goodsid" entries. Each row
 * shows the title and price, loads the picture into its image view, and has a button that opens
 * ExchargeActivity for that item. The click handler reads the list when the button is tapped,
 * through the captured position.
 */
package com.torvenex.house2014.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.main.ExchargeActivity;
import com.torvenex.house2014.utils.ImageLoader;

import java.util.List;
import java.util.Map;

public class MarketAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> mylist;
	
	public MarketAdapter(Context context,List<Map<String, Object>> mylist )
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
		// A new item_excharge row is inflated on every call; old is not used.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View V = inflater.inflate(R.layout.item_excharge, null);
		
		ViewHolder holder = new ViewHolder();   
                holder.title = (TextView)V.findViewById(R.id.item_excharge_text_title);
        holder.price = (TextView)V.findViewById(R.id.item_excharge_text_price);
        holder.img = (ImageView)V.findViewById(R.id.item_excharge_img);
        holder.btn_excharge = (Button)V.findViewById(R.id.item_excharge_btn_excharge);
   
        holder.title.setText(this.mylist.get(position).get("title").toString());
        holder.price.setText(this.mylist.get(position).get("price").toString());
        // Each row gets its own loader instance.
        ImageLoader myloader = new ImageLoader();
        myloader.loadImage(this.mylist.get(position).get("pic").toString(), holder.img);

        holder.btn_excharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ExchargeActivity.class);
				// The "goodsid" value must be an integer string. Anything else throws
				// NumberFormatException when the button is tapped, before the activity starts.
				intent.putExtra("goodsid", Integer.parseInt(mylist.get(position).get("goodsid").toString()));
				context.startActivity(intent);			}
		});
        
		return V;
	}

	class ViewHolder
    {      
        
        TextView title;
        TextView price;
        ImageView img;
        Button btn_excharge;
    } 
}
