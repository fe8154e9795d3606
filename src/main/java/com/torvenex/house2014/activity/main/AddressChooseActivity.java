/*
 * Shows a list of areas fetched from the server and returns the one the user taps to the calling
 * activity. onCreate builds the adapter over the shared mylist before sendRequest(0) fires. That
 * way parseResult can refill the same list in place and notify the adapter, and onNewIntent
 * repeats the request the same way. A tap sends the entry's "title" back as "itemName" with result
 * code 0, while the header back button finishes with RESULT_OK and no data, so the caller can tell
 * the two apart.
 */
package com.torvenex.house2014.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.AddressControlActivity;
import com.torvenex.house2014.adapter.AreaAdapter;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddressChooseActivity extends MBaseActivity implements
		ParseResultInterface,AdapterView.OnItemClickListener{
	
	/**头部的按钮*/
	private Button btn_handle;
	/**数据展示*/
	ListView mylistview;
	AreaAdapter myadapter;
	/**列表数据*/
	List<Map<String, Object>> mylist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choice);
		initHead("选择地址");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		
		mylist=new ArrayList<Map<String,Object>>();
		myadapter=new AreaAdapter(this,mylist);
		mylistview.setAdapter(myadapter);
		mylistview.setOnItemClickListener(this);
		//发送请求
		sendRequest(0);
	}
	@Override
	protected void setLeftCanBack() {
		if (headleft != null) {
			headleft.setImageDrawable(getResources().getDrawable(
					R.drawable.back));

			// 返回事件
			headleft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		btn_handle=(Button) findViewById(R.id.address_btn_handle);
		btn_handle.setVisibility(View.GONE);
		mylistview=(ListView) findViewById(R.id.address_choice_listview);
		setOnClick(btn_handle);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sendRequest(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.address_btn_handle:
			//管理地址
			Intent mintent=new Intent();
			mintent.setClass(this, AddressControlActivity.class);
			startActivity(mintent);
			break;

		default:
			break;
		}
	}

	/**
	 * 公用的请求方法
	 * @param objs objs[0]请求的标志
	 */
	private void sendRequest(Object ...objs) {
		// A new dialog is made for each request and kept in the shared field so parseResult can
		// dismiss it when the listener calls back.
		dialog=new MyProgressDialog(this, R.style.MyDialog);
		List<NameValuePair> postdata=new ArrayList<NameValuePair>();
		String url="";
		int flag=Integer.parseInt(objs[0].toString());
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			//查询所有的省加城市
			url=HttpAddress.URL_allpname;
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}
	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		switch (flag) {
		case 0:
			//查询所有的省加城市
			try {
				new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Clearing before addAll keeps a repeated request, as from onNewIntent, from appending
			// a second copy of the list.
			if (mylist.size()>0) {
				mylist.clear();
			}
			mylist.addAll(jsonOpt(result, "pname"));
			myadapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// position indexes mylist, the same list the adapter displays, so the tapped row and its
		// map match.
		intent.putExtra("itemName", mylist.get(position).get("title").toString());
		setResult(0, intent);
		finish();
	}
	
	
}
