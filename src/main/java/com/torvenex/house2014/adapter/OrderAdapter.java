/*
 * Backs an order list with a JSONArray of order objects, recycling row views through a holder kept
 * in each view's tag. Each row shows the order's "addtime", "pname", "type" and "time" fields and
 * colours and flags its "state". The first row gets a different leading image from the rest.
 * swapData replaces the array that the count and rows are read from.
 */
package com.torvenex.house2014.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.house2014.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter{
	Context mContext;
	JSONArray dataList;
	
	public OrderAdapter(JSONArray dataList,Context context) {
		this.dataList = dataList;
		this.mContext = context;
	}
	
	public void swapData(JSONArray dataList)
	{
		// Only the reference changes; the list view shows the new data after notifyDataSetChanged
		// is called.
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null array counts as empty.
		return dataList == null ? 0 : dataList.length();
	}

	@Override
	public Object getItem(int index) {
		// opt returns null for an index outside the array instead of throwing.
		return dataList.opt(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup container) {
    	ViewHolder holder;
        // A new row gets a fresh holder filled by findViewById. A recycled row reuses the holder
        // from its tag, which is stored at the end of this method.
        if(null == convertView){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.orderlist_item, null);
            
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.orderlistitem_tv_date);
            holder.title = (TextView) convertView.findViewById(R.id.orderlistitem_tv_title);
            holder.type = (TextView) convertView.findViewById(R.id.orderlistitem_tv_type);
            holder.description = (TextView) convertView.findViewById(R.id.orderlistitem_tv_description);
            holder.stateText = (TextView) convertView.findViewById(R.id.orderlistitem_tv_state);
            holder.imgFirst = (ImageView) convertView.findViewById(R.id.orderlistitem_imgfirst);
            holder.imgNormal = (ImageView) convertView.findViewById(R.id.orderlistitem_imgnormal);
            holder.imgState = (ImageView) convertView.findViewById(R.id.orderlistitem_img_state);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
		
		// optString yields an empty string for a missing field, so absent keys show as blank text.
		JSONObject item = (JSONObject)getItem(index);

		holder.date.setText(item.optString("addtime"));
		holder.title.setText(item.optString("pname"));
		holder.type.setText(item.optString("type"));
		holder.description.setText(item.optString("time"));
		//设置标识
		String state = item.optString("state");
		holder.stateText.setText(state);
		// A state containing either listed marker hides the state icon and turns the text green.
		// Any other state, including an empty one, shows the icon with red text. Both branches set
		// both properties, so a recycled row never keeps the previous row's look.
		if(state.contains("已完成") || state.contains("预约取消"))
		{
			holder.imgState.setVisibility(View.GONE);
			holder.stateText.setTextColor(Color.GREEN);
		}
		else
		{
			holder.imgState.setVisibility(View.VISIBLE);
			holder.stateText.setTextColor(Color.RED);
		}
		//设置上下线样式
		if(index==0)
		{
			// Row 0 shows imgFirst and hides imgNormal, and every later row does the reverse; for
			// example, index 3 shows only imgNormal.
			holder.imgFirst.setVisibility(View.VISIBLE);
			holder.imgNormal.setVisibility(View.GONE);
		}
		else
		{
			holder.imgFirst.setVisibility(View.GONE);
			holder.imgNormal.setVisibility(View.VISIBLE);
		}
		// Storing the holder here is what lets the recycled-view branch read it back later.
		convertView.setTag(holder);
		return convertView;
	}
	
	class ViewHolder
    {      
        TextView date;
        TextView title;
        TextView type;
        TextView description;
        TextView stateText;
        ImageView imgFirst;
        ImageView imgNormal;
        ImageView imgState;
    } 
}
