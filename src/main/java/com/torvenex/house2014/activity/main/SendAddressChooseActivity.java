/*
 * Shows the current user's delivery addresses and hands the tapped one back to the caller.
 * onCreate binds an adapter to an empty list and calls sendRequest(0). That opens a progress
 * dialog and posts the user id, and HttpPostListener later calls parseResult with the same flag,
 * which refills the list in place. A row tap finishes with RESULT_CANCELED plus the address
 * extras, while the back arrow finishes with RESULT_OK and no data.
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
import com.torvenex.house2014.adapter.AddressAdapter;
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

public class SendAddressChooseActivity extends MBaseActivity implements
		ParseResultInterface, AdapterView.OnItemClickListener {
	private Button btn_handle;
	ListView mylistview;
	/**
	 * Rows parsed from the "info" array; the adapter holds this same list object, so it must be
	 * refilled in place rather than replaced.
	 */
	List<Map<String, Object>> mylist;
	AddressAdapter myadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choice);
		initHead("选择地址");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		mylist = new ArrayList<>();
		myadapter = new AddressAdapter(SendAddressChooseActivity.this, mylist);
		mylistview.setAdapter(myadapter);
		mylistview.setOnItemClickListener(this);
		sendRequest(0);
	}

	@Override
	protected void setLeftCanBack() {
		if (headleft != null) {
			headleft.setImageDrawable(getResources()
					.getDrawable(R.drawable.back));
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
		btn_handle = (Button) findViewById(R.id.address_btn_handle);
		mylistview = (ListView) findViewById(R.id.address_choice_listview);
		setOnClick(btn_handle);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the list again whenever the user comes back to this screen.
		sendRequest(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.address_btn_handle:
			Intent mintent = new Intent();
			mintent.setClass(SendAddressChooseActivity.this,
					AddressControlActivity.class);
			// Started without awaiting a result; onRestart refreshes the list on return.
			startActivity(mintent);
			break;

		default:
			break;
		}
	}

	private void sendRequest(Object... objs) {
		dialog = new MyProgressDialog(SendAddressChooseActivity.this,
				R.style.MyDialog);
		List<NameValuePair> postdata = new ArrayList<>();
		String url = "";
		// The first argument selects the request; only flag 0 sets a URL and parameters, and the
		// same flag comes back in parseResult.
		int flag = Integer.parseInt(objs[0].toString());
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {

		case 0:
			url = HttpAddress.URL_GetDeliverAddress;
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			break;

		default:
			break;
		}

		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));

	}

	@Override
	public void parseResult(String result, int flag) {
		JSONObject backdata = null;
		// The dialog is dismissed first so it closes even when the body fails to parse.
		dialog.dismiss();
		switch (flag) {
		case 0:
			try {
				backdata = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("数据异常");
				return;
			}
			// Only code "A0001" counts as success; otherwise the server's "msg" text is shown and
			// the list keeps its old rows.
			if (backdata.optString("code").equals("A0001")) {
				if (mylist.size() > 0) {
					mylist.clear();
				}
				mylist.addAll(jsonOpt(result, "info"));
				myadapter.notifyDataSetChanged();
			} else {
				showToast(backdata.optString("msg"));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Joins province, city and area with no separator, so "P", "C" and "A" give "PCA"; the
		// street address goes in its own extra.
		intent.putExtra(
				"area",
				mylist.get(position).get("province").toString()
						+ mylist.get(position).get("city").toString()
						+ mylist.get(position).get("area").toString());
		intent.putExtra("address", mylist.get(position).get("address")
				.toString());
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
