/*
 * Supplies full-width banner images: each item map holds an "image" URL, and each row is a bare
 * ImageView at least as wide as the screen and as tall as a dimension resource, with a placeholder
 * background. Images come from a shared ImageLoader, either straight from its cache or later
 * through a callback that finds the view again by its URL tag. Screen metrics are read once in the
 * constructor, which casts the context to Activity.
 */
package com.torvenex.house2014.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.olive.tools.android.AsyncLoader;
import com.olive.tools.android.MyLog;
import com.olive.tools.android.imageloader.ImageLoader;
import com.torvenex.house2014.R;

import java.util.ArrayList;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter{
	String  imgHead = null;
	
	protected ArrayList<Map<String, Object>> listData;
	protected DisplayMetrics dm;
	protected Context con;
	
	public GalleryAdapter(ArrayList<Map<String, Object>> listData,Context con){
		this.con = con;		
		this.listData = listData;
		// Filled once here and reused as every row's minimum width and the loader's target width.
		dm = new DisplayMetrics();
		((Activity)this.con).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return listData ==null?0:listData.size();
	}

	@Override
	public Object getItem(int index) {
		return listData.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		GridHolder holder;
		
    	final View v;
        if(null == convertView){
            LayoutInflater inflater = ((Activity) this.con).getLayoutInflater();
            convertView = inflater.inflate(R.layout.gallery_image, null);
            
            holder = new GridHolder();
            // The inflated layout root itself is cast to ImageView, so gallery_image must have an
            // ImageView as its root.
            holder.childImg = (ImageView)convertView;
    		
            // Kept under the layout's key: the view's plain tag is its image url (set below).
            convertView.setTag(R.layout.gallery_image, holder);
        }else{
            holder = (GridHolder)convertView.getTag(R.layout.gallery_image);

        }
        // Height is read from resources on each call; width comes from the metrics captured in the
        // constructor.
        final int height = (int)this.con.getResources().getDimension(R.dimen.frgmt_main_topimage_height);
		holder.childImg.setMinimumWidth(dm.widthPixels);
		holder.childImg.setMinimumHeight(height);      
		v = convertView;

		// The placeholder sits behind the image, so it shows until a drawable is set.
		holder.childImg.setBackgroundResource(R.drawable.home_gallery);
        final String imageUrl = ((Map<String, Object>)getItem(position)).get("image").toString();
        // An empty URL skips loading and leaves only the placeholder.
        if(imageUrl.length()>0)
        {
        	holder.childImg.setTag(imageUrl);

        	int width = dm.widthPixels;
	        MyLog.d("runv", "height=" + height);
	        if(imageUrl!=null && !imageUrl.equals("")){
				holder.childImg.setTag(imageUrl);
				 //调用ImageLoader局部加加载图片
				Drawable cacheDrawable = ImageLoader.getInstance().loadData(imageUrl, new AsyncLoader.LoadDataCallback<Drawable>() {	
					@Override
					public void dataLoaded(String key, Drawable value) {
						// The lookup goes through the URL tag. If this view has since been
						// recycled for another row and retagged, it returns null and the late
						// image is dropped rather than shown on the wrong row.
						ImageView imageViewByTag = (ImageView)v.findViewWithTag(imageUrl);
						if(imageViewByTag!=null && value!=null){							
							imageViewByTag.setImageDrawable(value);                                 				
						}
					}
				},width,height);
				
				// A non-null return is an immediate cache hit; otherwise the callback sets the
				// image later.
				if(cacheDrawable != null)
					holder.childImg.setImageDrawable(cacheDrawable);
			}
        }
		return convertView;
	}
	
	/**
	 * 处理图片加载.
	 */	
	class GridHolder {	
		ImageView childImg;
	}
}
