/*
 * Shows a screen of property notices with three parts: a rotating gallery, one pinned top notice
 * and a paged list. A footer row loads further pages. Loading starts on resume when a new intent
 * has arrived, on pull-to-refresh, or on a footer tap. Each load runs LoadDataTask, which makes
 * three requests in the background and merges them into one JSONObject, or returns null if any of
 * them fails. onPostExecute then refills all three parts from that object. page_index and
 * totalpage are shared between the triggers and the task.
 */
package com.torvenex.house2014.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.olive.commonframework.view.adapter.ECFSimpleAdapter;
import com.olive.widget.RefreshListView.ScrollListView;
import com.olive.widget.gallery.MyGallery;
import com.olive.widget.gallery.TipPointView;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.adapter.GalleryAdapter;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//物业公告
public class HouseBoardActivity extends MBaseActivity implements ScrollListView.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The page asked for by the next load. Refresh resets it to 1, which replaces the list. A
	 * footer tap increments it, which appends to the list. A failed load steps it back down.
	 */
	public int page_index = 1;
	/**
	 * Filled from the response's "sumpage" field and compared for equality with page_index to
	 * decide when the footer goes away.
	 */
	protected int totalpage = 1; 
	protected View footView;
	protected LinearLayout headParent;
	protected ScrollListView listview;
	protected ECFSimpleAdapter listAdapter;
	ArrayList<Map<String, Object>> dataList;
	ArrayList<Map<String, Object>> galleryDataSource;
	
	TextView tvNoticetop;
	MyGallery galleryTop;
	GalleryAdapter galleryAdapter;
	TipPointView tipPoints;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_houseboard);
    	initHead("物业公告");
    	setLeftCanBack();
    	headright.setVisibility(View.GONE);
    	
    	listview = (ScrollListView) findViewById(R.id.listView1);
        footView = getFootView();
        footView.setOnClickListener(this);
        listview.setOnRefreshListener(this);  	
        dataList = new ArrayList<Map<String,Object>>();
        
    	// Each of the three text views is bound twice, first with its text key and then with
    	// "isread". What the second pass does is left to the ContactViewBinder set on the next
    	// line.
    	listAdapter=new ECFSimpleAdapter(mContext, dataList, R.layout.activity_houseboard_listitem,
            		new String[] {"title","source","addtime","isread","isread","isread"}, 
            		new int[] {R.id.item_message_txt_title, R.id.item_message_txt_source, R.id.item_message_txt_date, 
            		R.id.item_message_txt_title, R.id.item_message_txt_source, R.id.item_message_txt_date},null);
        listAdapter.setViewBinder(new ContactViewBinder(this));
        
        listview.setAdapter(listAdapter);
        listview.setOnItemClickListener(this);
        listview.addFooterView(footView);
        
        tvNoticetop = (TextView) findViewById(R.id.houseboard_tv_noticetop);
        galleryTop = (MyGallery) findViewById(R.id.houseboard_gallery_top);
        tipPoints = (TipPointView) findViewById(R.id.houseboard_tip_points);
        galleryTop.setAnimTimes(5000);
        galleryTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				tipPoints.setCurrentPoint(pos);
				tipPoints.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        galleryTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Gallery items use the "nid" and "url" keys. A non-empty url sends flag 3 along
				// with the url. An empty url ("") sends flag 1 with only the article id.
				Map<String,Object> item = (Map<String, Object>) galleryAdapter.getItem(position);
				Intent intent = new Intent(mContext,ArticleActivity.class);
				intent.putExtra("articleid", item.get("nid").toString());
				String url = item.get("url").toString();
				if(url.length()>0){
					intent.putExtra("url", url);
					intent.putExtra("flag", 3);
				}else{
					intent.putExtra("flag", 1);
				}
				startActivity(intent);
			}
		});
        
    	galleryDataSource = new ArrayList<Map<String,Object>>();
        galleryAdapter = new GalleryAdapter(galleryDataSource,mContext);
        galleryTop.setAdapter(galleryAdapter);
         
        tvNoticetop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No tag until a top notice has loaded.
				if (v.getTag() == null) {
					return;
				}
				Intent intent = new Intent(mContext,ArticleActivity.class);
				intent.putExtra("articleid", v.getTag().toString());
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
	}
	
    /**
     * The footer is inflated with a null parent, so it is a standalone view that the list attaches
     * and detaches.
     */
    public View getFootView(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View footview = inflater.inflate(R.layout.listview_footview, null);
		return footview;
	}
	
    /**
     * Switches the footer between its loading state (text plus spinner) and its idle "tap to load
     * more" state. The caller's footView is passed in explicitly.
     */
    public void changeFootViewState(View footView, boolean isloading){
		//footview中的控件
		TextView tv =(TextView) footView.findViewById(R.id.tv_footview_tip);
		ProgressBar pb = (ProgressBar) footView.findViewById(R.id.probar_footview);
		
		if(isloading){
			tv.setText("加载中...");
			pb.setVisibility(View.VISIBLE);
		}else{
			tv.setText("点击加载更多");
			pb.setVisibility(View.GONE);
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// isNewIntent comes from the base class. Clearing it makes the load run once per new
		// intent instead of on every return to the screen.
		if (isNewIntent) {
    		isNewIntent = false;
    		loadData();
    	}
	}
    
	@Override
	public void onRefresh() {
		page_index = 1;
		loadData();
	}

	@Override
	public void onClick(View v) {
		// The footer is the only view registered with this listener. The page is advanced before
		// loading, and onPostExecute undoes the step if the load fails.
		page_index ++;
		loadData();
		changeFootViewState(footView, true);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// The arguments are the user id, the page number as a string and a page size of "10".
		// doInBackground reads them as params[0], params[1] and params[2].
		new LoadDataTask(mContext).execute(UserHelpter.getUserId(),page_index+"","10");
	}
	
	private class LoadDataTask extends AsyncTask<String, Void, JSONObject>{
		private MyProgressDialog dialog;
		private Activity context;
		
		public LoadDataTask(Context ct){
			context = (Activity) ct;
			dialog = new MyProgressDialog(context, R.style.MyDialog);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog was shown in onPreExecute. It is closed before the success or failure
			// branch runs.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if(result == null){
				showToast("获取数据失败！");
				listview.onRefreshComplete();
				changeFootViewState(footView, false);
				// A footer load that failed asks for the same page again on the next tap.
				if (page_index > 1) {
					page_index--;
				}
			}else{
				//ad
				String jsonAd = result.optJSONArray("ad").toString();
				Gson g = new Gson();
				// The JSON is parsed as string-to-string maps, so every value is a String. The
				// click handlers then read those values with toString and length.
				List<Map<String,Object>> list = g.fromJson(jsonAd, new TypeToken<List<Map<String,String>>>() {}.getType());
				// The gallery is replaced in full on every load, whatever page was requested.
				galleryDataSource.clear();
				galleryDataSource.addAll(list);
		        galleryAdapter.notifyDataSetChanged();
		        tipPoints.setPointCount(galleryDataSource.size());
	        
	            //top
	            JSONArray jsonNoticeTop = result.optJSONArray("top");
	            try {
					// getJSONObject(0) throws JSONException when the "top" array is empty. That
					// exception is caught, so the text and tag keep their earlier values. Before
					// any notice has loaded, the tag stays null, which the click guard checks for.
					tvNoticetop.setText(jsonNoticeTop.getJSONObject(0).optString("title"));
					tvNoticetop.setTag(jsonNoticeTop.getJSONObject(0).optString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
	            //list
	            JSONObject jsonNotice = result.optJSONObject("list");
	        	// optInt gives 0 if "sumpage" is missing. page_index starts at 1 and only drops
	        	// back to 1, so it never equals 0 and the footer then stays. Example: with sumpage
	        	// 3, pages 1 and 2 keep the footer and page 3 removes it.
	        	totalpage = jsonNotice.optInt("sumpage");
	        	String jsonNoticeList = jsonNotice.optJSONArray("info").toString();
	            List<Map<String,Object>> noticeList = g.fromJson(jsonNoticeList, new TypeToken<List<Map<String,String>>>() {}.getType());
	            // Page 1 starts the list over and re-attaches a footer that an earlier last page
	            // may have removed.
	            if(page_index==1){
		            dataList.clear();
		            if(listview.getFooterViewsCount()==0){
		            	listview.addFooterView(footView);
		            }
			    }
	  	        dataList.addAll(noticeList);
	  	      
	  	        listAdapter.notifyDataSetChanged();
	  	   		listview.onRefreshComplete();
	  	   		changeFootViewState(footView, false);
			   
	  	   		// Once the loaded page equals sumpage, the footer is removed until page 1 is loaded
	  	   		// again. The count check avoids removing it twice.
	  	   		if(page_index == totalpage){//最后一页
	   				if(listview.getFooterViewsCount()>0){
	   					listview.removeFooterView(footView);
	   				}
	   			}
			}
		}        

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog.show();
			dialog.setText("加载数据...");
			dialog.setTitle("提示");
		}


		@Override
		protected JSONObject doInBackground(String... params) {
			// The three requests run one after another on the worker thread. If any returns null,
			// the whole result is null, so the screen never shows a partial mix of old and new
			// data.
			JSONArray resultObj = HttpHelper.getAd();
			JSONArray resultObj2 = HttpHelper.getNoticeTop();
			JSONObject resultObj3 = HttpHelper.getNoticeList(params[0],params[1],params[2]);
			JSONObject obj = null;
			if (resultObj == null || resultObj2 == null || resultObj3 == null) {
				obj = null;
			}else{
				obj =new JSONObject();
				try {
					obj.put("ad",resultObj);
					obj.put("top",resultObj2);
					obj.put("list",resultObj3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts header views added by the refreshing list. Subtracting them gives
		// the adapter index. Example: with one header, a tap at position 3 opens dataList item 2.
		int p=0;
		if(listview.getHeaderViewsCount()>0)
			p = position-listview.getHeaderViewsCount();
		else
			p = position;

		Map<String, Object> item = (Map<String, Object>) listAdapter.getItem(p);
		Intent intent = new Intent(mContext,ArticleActivity.class);
		// List items carry their article id under "id", while gallery items use "nid".
		intent.putExtra("articleid", item.get("id").toString());
		intent.putExtra("flag", 1);
		startActivity(intent);
	}
	 
}
