/*
 * Shows the signed-in user's orders in a list, lets the user filter them with a radio group and
 * cancel an open order. A filter change or the first start runs getOrderListTask, which fetches
 * the list off the main thread and swaps the "info" array into the adapter. Tapping a row asks for
 * confirmation, then sendRequest posts a cancel request whose reply comes back through
 * parseResult, which reloads the list with the same filter. The state field carries the current
 * filter between these calls, and selectedPosition carries the tapped row from the dialog to
 * sendRequest.
 */
package com.torvenex.house2014.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torvenex.house2014.R;
import com.torvenex.house2014.adapter.OrderAdapter;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.thread.OrderListRunnable;
import com.torvenex.house2014.ui.MyDialog;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseFragment implements
		ParseResultInterface {
	ListView listView;
	OrderAdapter adapter;
	JSONArray dataList;
	/**
	 * Filter value sent with every list request; it starts empty, is set by the radio group and is
	 * reused by parseResult so a reload keeps the same filter.
	 */
	String state = "";
	OrderListRunnable orderRunnable = null;
	/**
	 * Written by the dialog's confirm button just before sendRequest(0), which reads it to pick
	 * the order to cancel.
	 */
	int selectedPosition;
	
	

	/**
	 * Reacts only to messages with what 0, taking msg.obj as the new JSONArray of orders and
	 * refreshing the list; any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// 得到JSONArray
				dataList =(JSONArray) msg.obj;
				adapter.swapData(dataList);
				adapter.notifyDataSetChanged();
			}
		}
	};

	
	
	
	View view;
	
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frgmt_order_listview, null);
		// 查询条件点击事件
		final RadioGroup group = (RadioGroup) view
				.findViewById(R.id.orderBy);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The first option maps to an empty filter, the second to "1" and the third to
				// "0", and the list is reloaded at once with the new value.
				if (checkedId == R.id.orderBy1) {
					state = "";
				} else if (checkedId == R.id.orderBy2) {
					state = "1";
				} else if (checkedId == R.id.orderBy3) {
					state = "0";
				}
				loadData(state);
			}
		});

		listView = (ListView) view.findViewById(R.id.listView1);
		View emptyView = view.findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);
		// Starts the adapter on an empty array so the list, and its empty view, can show before
		// the first load finishes.
		dataList = new JSONArray();

		adapter = new OrderAdapter(dataList, getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				JSONObject selectedJson = (JSONObject) adapter.getItem(position);
				String isYs = selectedJson.optString("state");

				// Rows whose state text contains either marker open no dialog, so only other
				// orders can be cancelled.
				if (isYs.contains("已完成") || isYs.contains("预约取消")) {
					return;
				}

				final MyDialog mydialog = new MyDialog(getActivity(),
						R.style.MyDialog);
				mydialog.show();
				mydialog.setTitleText("提示");
				mydialog.setBtnText("取消", "确定");
				mydialog.setText("确定要取消订单吗?", 0);
				mydialog.setBtnOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mydialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stored in the field because sendRequest takes only the flag and looks
						// the order up by this position.
						selectedPosition=position;
						sendRequest(0);
						mydialog.dismiss();
					}
				});
			}
		});

		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Initial load uses the empty filter, the same value the first radio option sets.
		loadData("");
	}

	// 请求加载数据
	private void loadData(String type) {
		new getOrderListTask(getActivity()).execute(type);
	}


	private void sendRequest(Object... objs) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		// The flag is parsed from the first argument's text, so a non-numeric argument throws
		// NumberFormatException.
		int flag = Integer.parseInt(objs[0].toString());

		dialog = new MyProgressDialog(getActivity(), R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:// 预约取消
			url = HttpAddress.URL_OrderCancle;
			// Only flag 0 sets a URL and parameters; the order's "id" and "table" values are read
			// from the adapter at request time.
			JSONObject item=(JSONObject) adapter.getItem(selectedPosition);
			postdata.add(new BasicNameValuePair("id", item.optString("id")));
			postdata.add(new BasicNameValuePair("table", item.optString("table")));
			break;
		}
		// The listener carries the flag and the progress dialog, and the reply is handed to
		// parseResult with the same flag.
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));
	}

	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		try {
			// The parsed object is not used; parsing only checks the reply is a JSON object, and a
			// malformed reply goes to the catch, shows a toast and skips the reload.
			new JSONObject(result);
			switch (flag) {
			case 0:// 预约取消
				// Reloads with the current filter so the cancelled order shows its new state.
				loadData(state);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据异常");
		}
	}

	private class getOrderListTask extends AsyncTask<String, Integer, JSONObject> {
		private MyProgressDialog dialog;
		private Activity context;

		public getOrderListTask(Context ct) {
			context = (Activity) ct;
			dialog = new MyProgressDialog(context, R.style.MyDialog);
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

			String uid = UserHelpter.getUserId();
			// params[0] is the filter passed to loadData.
			JSONObject resultObj = HttpHelper.getOrderList(uid, params[0]);
			return resultObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Without a stored user id the task returns after closing the dialog, leaving the list
			// unchanged and showing no toast.
			String uid = UserHelpter.getUserId();
			if (uid == null || uid.length() == 0) {
				return;
			}

			if (result == null) {
				showToast("获取订单失败！");
			} else {
				// The "info" array of the reply replaces the adapter's data.
				dataList=result.optJSONArray("info");
				adapter.swapData(dataList);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
