/*
 * Lists the owner properties registered for the current user and opens HouseAddActivity to add
 * one. The list is fetched in onCreate and again in onRestart, so coming back from the add screen
 * reloads it. parseResult replaces the contents of mylist, which the HouseAdapter holds, and then
 * notifies the adapter.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.adapter.HouseAdapter;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseCertificationActivity extends MBaseActivity implements
		ParseResultInterface {
	LinearLayout linear_addaddress;
	ListView mylistview;
	/**
	 * The same list instance is given to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	List<Map<String, Object>> mylist;
	HouseAdapter myadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_certification);
		initHead("房源认证");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		mylist = new ArrayList<Map<String, Object>>();
		myadapter = new HouseAdapter(this,mylist);
		mylistview.setAdapter(myadapter);
		sendRequest(0);
	}

	/**
	 * Appends five identical rows with "area" and "address" entries to mylist.
	 */
	protected void monidata() {
		for (int i = 0; i < 5; i++) {
			Map<String, Object> myitem = new HashMap<String, Object>();
			myitem.put("area", "武汉市江岸区");
			myitem.put("address", "解放公园路");
			mylist.add(myitem);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sendRequest(0);
	}

	@Override
	protected void findViews() {
		linear_addaddress = (LinearLayout) findViewById(R.id.house_linear_add);
		mylistview = (ListView) findViewById(R.id.house_listview);
		setOnClick(linear_addaddress);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.house_linear_add:
			intent=new Intent();
			intent.setClass(this, HouseAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void sendRequest(Object... objs) {
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_GetOwner;
			postdata.add(new BasicNameValuePair("Uid",
					UserHelpter.getUserId()));
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));
	}

	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		switch (flag) {
		case 0:
			JSONObject backdata = null;
			try {
				backdata = new JSONObject(result);
			} catch (JSONException e) {

				e.printStackTrace();
				showToast("数据异常");
				return;
			}
			if (backdata.optString("code").equals("A0001")) {
				// Clearing before adding keeps repeated loads from onRestart from duplicating
				// rows.
				if (mylist.size() > 0) {
					mylist.clear();
				}
				// The rows come from the "info" key of the same response, through the inherited
				// jsonOpt.
				mylist.addAll(jsonOpt(result,"info"));
				myadapter.notifyDataSetChanged();
			} else {
				// On any other code the old rows stay and the server message is shown.
				showToast(backdata.optString("msg"));
			}
			break;
		}

	}
}
