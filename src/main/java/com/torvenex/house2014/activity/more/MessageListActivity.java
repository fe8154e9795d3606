/*
 * Loads the user's message list from the server and shows it in a pull-to-refresh list; tapping an
 * entry opens ArticleActivity. findViews builds the backing list and adapter and then requests
 * flag 0 straight away, and each pull-to-refresh repeats the same request. parseResult replaces
 * the list contents with the info entries from jsonOpt and notifies the adapter. The adapter holds
 * the same mylist instance, so the list is changed in place.
 */
package com.torvenex.house2014.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.olive.widget.RefreshListView.ScrollListView;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.adapter.MessageAdapter;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯消息列表
 */
public class MessageListActivity extends MBaseActivity implements ParseResultInterface,ScrollListView.OnRefreshListener,AdapterView.OnItemClickListener{
	ScrollListView mylistview;
	/**
	 * Shared with myadapter: it must be cleared and refilled, not reassigned, or the adapter keeps
	 * showing the old list.
	 */
	List<Map<String, Object>> mylist;
	MessageAdapter myadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initHead("资讯消息");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
	}
	@Override
	protected void findViews() {
		super.findViews();
		mylist = new ArrayList<Map<String,Object>>();
		mylistview = (ScrollListView)findViewById(R.id.mypulllistview);
		mylistview.setOnRefreshListener(this);
		myadapter= new MessageAdapter(this, mylist);
		mylistview.setOnRefreshListener(this);
		mylistview.setOnItemClickListener(this);
		mylistview.setAdapter(myadapter);
		// The first load starts here, so findViews must run after setContentView and only once per
		// screen.
		sendRequest(0);
	}
	private void sendRequest(Object... objs){
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_GetMessageList;
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}
	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		// Refresh completion is signalled for every reply, including the first load that was not
		// started by a pull.
		mylistview.onRefreshComplete();
		switch (flag) {
		case 0:
			try {
				new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each reply replaces the whole list rather than appending to it.
			if(mylist.size()>0){
				mylist.clear();
			}
			mylist.addAll(jsonOpt(result, "info"));
			myadapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		sendRequest(0);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.setClass(this, ArticleActivity.class);
		// Click positions are one ahead of mylist indexes: position 1 reads mylist index 0.
		intent.putExtra("articleid", mylist.get(arg2-1).get("tid").toString());
		String url = "";
		try {
			// If an entry has no url key, get returns null and toString throws, so url stays
			// empty.
			url = mylist.get(arg2-1).get("url").toString();
		} catch (Exception e2) {
		}
		intent.putExtra("url", url);
		intent.putExtra("flag", 2);
		startActivity(intent);
	}
}
