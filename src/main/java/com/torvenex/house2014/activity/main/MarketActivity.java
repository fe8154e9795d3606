/*
 * Shows a list of goods fetched from the server, with tabs and arrows that choose the sort order.
 * findViews sets the starting state, wires the list, adapter and click handlers, then makes the
 * first request. Each sort click or pull-to-refresh sets Order, resets Pageindex to 0 and calls
 * sendRequest(0). parseResult closes the dialog, ends the refresh, refills the adapter's shared
 * mylist in place from jsonOpt(result, "info") and tells the adapter to redraw. Tapping a row
 * opens ArticleActivity with that item's tid.
 */
package com.torvenex.house2014.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.olive.widget.RefreshListView.ScrollListView;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.adapter.MarketAdapter;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketActivity extends MBaseActivity implements ParseResultInterface,
	ScrollListView.OnRefreshListener,AdapterView.OnItemClickListener{
	
	private TextView text_hot,text_price,text_visit,text_new;
	private LinearLayout linear_price;
	private ImageView img_downtohigh,img_hightodown;
	private List<TextView> list_view;
	/**
	 * Order is sent as the request's sort string, and is empty until a sort control is clicked;
	 * Pagecount is always sent as "10".
	 */
	private String Order,Pagecount;
	/**
	 * Every path in this class sets this to 0 before requesting, so each request asks for page 0.
	 */
	private int Pageindex;
	ScrollListView mylistview;//可拉动的listview
	/**
	 * The adapter is built on this same list instance, so it must be cleared and refilled, never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	List<Map<String, Object>> mylist;  
	MarketAdapter myadapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);		
		initHead("新中币商城");
		setLeftCanBack();
		headright.setVisibility(View.GONE);

		findViews();
	}
	@Override
	protected void findViews() {
		super.findViews();
		Pagecount="10";
		Order="";
		Pageindex=0;
		list_view = new ArrayList<TextView>();
		mylist= new ArrayList<Map<String, Object>>();		
		linear_price=(LinearLayout) findViewById(R.id.market_linear_price);
		img_downtohigh=(ImageView) findViewById(R.id.market_img_downtohigh);
		img_hightodown=(ImageView) findViewById(R.id.market_img_hightodown);
		text_hot=(TextView) findViewById(R.id.market_text_hot);
		text_price=(TextView) findViewById(R.id.market_text_price);
		text_visit=(TextView) findViewById(R.id.market_text_visit);
		text_new=(TextView) findViewById(R.id.market_text_new);
		mylistview=(ScrollListView) findViewById(R.id.mypulllistview);
		myadapter=new MarketAdapter(this, mylist);
		mylistview.setOnRefreshListener(this);
		mylistview.setOnItemClickListener(this);
		// The adapter is attached before the first sendRequest below, so the response can notify
		// it.
		mylistview.setAdapter(myadapter);
		setOnClick(text_hot,text_price,text_visit,text_new,img_downtohigh,
				img_hightodown);
		addViewToList(text_hot,text_price,text_visit,text_new);
		// The first load runs with an empty Order.
		sendRequest(0);
		
	}
	/**
	 * 添加到list里
	 * @param textViews
	 */
	private void addViewToList(TextView... textViews) {
		for(TextView tv:textViews){
			list_view.add(tv);
		}
	}
	/**
	 * 改变点击后的背景
	 * @param vid
	 */
	private void changeBackground(int vid){
		// Highlights the clicked tab and resets all others. The price tab also highlights its
		// container linear_price. Clicking visit, for example, sets visit to hong and the other
		// tabs and linear_price to dian.
		for(TextView tv:list_view){
			if(vid==tv.getId()){
				if(vid==R.id.market_text_price){
					System.out.println("market_text_price:hong");
					linear_price.setBackgroundDrawable(getResources().getDrawable(R.drawable.hong));
				}else{
					linear_price.setBackgroundDrawable(getResources().getDrawable(R.drawable.dian));
				}
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hong));
			}else{
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.dian));
			}
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.market_text_hot:
			changeBackground(v.getId());
			Order="sales desc";
			break;
		// This gives the same order as the up arrow, so choosing the price tab starts ascending.
		// The arrow cases change only their own icons, not the tab backgrounds.
		case R.id.market_text_price:
			changeBackground(v.getId());
			Order="scorenum asc";
			break;
		case R.id.market_img_downtohigh:
			img_downtohigh.setImageDrawable(getResources().getDrawable(R.drawable.shangh));
			img_hightodown.setImageDrawable(getResources().getDrawable(R.drawable.xiad));
			Order="scorenum asc";
			break;
		case R.id.market_img_hightodown:
			img_downtohigh.setImageDrawable(getResources().getDrawable(R.drawable.shangd));
			img_hightodown.setImageDrawable(getResources().getDrawable(R.drawable.xiah));
			Order="scorenum desc";
			break;
		case R.id.market_text_visit:
			changeBackground(v.getId());
			Order="views desc";
			break;
		case R.id.market_text_new:
			changeBackground(v.getId());
			Order="uptime desc";
			break;
		default:
			break;
		}
		// This runs after the switch for every click, including ids that match no case, so each
		// click refetches page 0 with the current Order.
		Pageindex=0;
		sendRequest(0);
	}
	/**
	 * 网络请求
	 * @param objs
	 */
	private void sendRequest(Object... objs) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		// The flag is parsed from the first argument's text. Only flag 0 sets a url and
		// parameters; any other flag leaves url empty and postdata empty.
		int flag = Integer.parseInt(objs[0].toString());
		// A new dialog is stored in the shared field each time, and parseResult dismisses whatever
		// that field holds.
		dialog = new MyProgressDialog(MarketActivity.this, R.style.MyDialog);
		load(dialog,"数据加载中请稍后...", "提示");
		switch (flag) {
		case 0://获取商品
			url = HttpAddress.URL_GetGoods;
			postdata.add(new BasicNameValuePair("Order", Order));
			postdata.add(new BasicNameValuePair("Pageindex", ""+Pageindex));
			postdata.add(new BasicNameValuePair("Pagecount", Pagecount));			
			break;
		}
		System.out.println("postdata:" + postdata);
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));
	}
	@Override
	public void parseResult(String result, int flag) {
		// The dialog and the pull-to-refresh state are closed before the flag is checked, so both
		// end for every flag.
		dialog.dismiss();
		mylistview.onRefreshComplete();
		System.out.println("result:" + result);
		switch (flag) {
		case 0://获取商品
			try {
				new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			// Clearing before addAll makes each response replace the list rather than append to
			// it.
			if (mylist.size() > 0) {
				mylist.clear();
			}
			mylist.addAll(jsonOpt(result, "info"));
			myadapter.notifyDataSetChanged();
			break;
		}
	}
	@Override
	public void onRefresh() {
		Pageindex=0;
		sendRequest(0);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ArticleActivity.class);
		// The row position is shifted down by one before indexing mylist, so position 1 opens
		// mylist item 0. That item's tid is passed as articleid.
		intent.putExtra("articleid", mylist.get(position-1).get("tid").toString());
		startActivity(intent);
			}
	
	
	

}
