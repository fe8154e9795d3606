/*
 * Shows a one-column list of titles and returns the tapped one to the caller as the "title" extra
 * with result code 0. The intent's type picks the source. Types 0 and -1 give fixed lists with no
 * network call. Types 1 to 3 fetch from HttpHelper and read the array under dataKeys[type - 1].
 * loadDataTask does the loading and fills dataList, the list the adapter was built on.
 */
package com.torvenex.house2014.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.olive.commonframework.view.adapter.ECFSimpleAdapter;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * *项目选择 */
public class itemSelectActivity extends MBaseActivity {
	int type;
	ECFSimpleAdapter adapter;
	ArrayList<Map<String, Object>> dataList;
	ListView listView;
	/**
	 * Indexed by type - 1, so type 1 reads the "pname" array, type 2 reads "type" and type 3 reads
	 * "ptype".
	 */
	static final String[] dataKeys = { "pname", "type", "ptype" };
	String pname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_select_listview);
		String title = getIntent().getStringExtra("title");
		if (title == null)
			title = "请选择";
		initHead(title);
		setLeftCanBack();
		headright.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.listView1);
		// The adapter holds this list instance. Later loads therefore clear and refill it in place
		// and then notify the adapter, rather than assigning a new list.
		dataList = new ArrayList<Map<String, Object>>();
		adapter = new ECFSimpleAdapter(mContext, dataList,
				R.layout.frgmt_addresschoose_listitem, new String[] { "title",
				}, new int[] { R.id.addresschoose_tv_title }, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item = (Map<String, Object>) adapter
						.getItem(position);
				itemSelected(item);
			}
		});

		// type and pname must be set before the task starts, because the task reads these fields;
		// execute passes no parameters.
		type = getIntent().getIntExtra("type", 0);
		pname = getIntent().getStringExtra("pname");
		new loadDataTask(mContext).execute((Integer[]) null);
	}

	private void itemSelected(Map<String, Object> item) {
		Intent intent = new Intent();
		// Each row needs a "title" key, because its value is turned into a string here.
		// HouseServiceOrderActivity checks for result code 0 to read this title.
		intent.putExtra("title", item.get("title").toString());
		this.setResult(0, intent);
		finish();
	}

	private class loadDataTask extends AsyncTask<Integer, Void, JSONObject> {

		private Activity context;
		private MyProgressDialog dialog;

		public loadDataTask(Context ctx) {
			context = (Activity) ctx;
			dialog = new MyProgressDialog(context, R.style.MyDialog);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			if (result == null) {
				showToast("获取数据失败！");
			} else {
				if (type == 0) {
					dataList.clear();
					Map<String, Object> item1 = new HashMap<String, Object>();
					item1.put("title", "新房开荒");
					dataList.add(item1);

					Map<String, Object> item2 = new HashMap<String, Object>();
					item2.put("title", "家政保洁");
					dataList.add(item2);
					
					Map<String, Object> item3 = new HashMap<String, Object>();
					item3.put("title", "洗衣服务");
					dataList.add(item3);
				} else if (type == -1) {
					dataList.clear();
					Map<String, Object> item1 = new HashMap<String, Object>();
					item1.put("title", "电气项目");
					dataList.add(item1);

					Map<String, Object> item2 = new HashMap<String, Object>();
					item2.put("title", "给排水项目");
					dataList.add(item2);

					Map<String, Object> item3 = new HashMap<String, Object>();
					item3.put("title", "装饰项目");
					dataList.add(item3);
					
					Map<String, Object> item4 = new HashMap<String, Object>();
					item4.put("title", "其他项目");
					dataList.add(item4);
				} else {
					Gson gson = new Gson();
					JSONArray rows = result.optJSONArray(dataKeys[type - 1]);
					// A reply without the array (an error reply) fails like no reply.
					if (rows == null) {
						showToast("获取数据失败！");
						return;
					}
					String resultJson = rows.toString();
					// Gson turns each row into a map of strings. The raw List cast below lets
					// those maps enter the Map<String, Object> list.
					List<Map<String, String>> list = gson.fromJson(resultJson,
							new TypeToken<List<Map<String, String>>>() {
							}.getType());
					dataList.clear();
					dataList.addAll((List) list);
				}
				adapter.notifyDataSetChanged();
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
		protected JSONObject doInBackground(Integer... params) {
			JSONObject resultObj = null;
			// Types 0 and below return an empty JSONObject, so onPostExecute gets a non-null reply
			// and builds the fixed lists. A type above 3 leaves resultObj null and ends in the
			// failure toast.
			if (type <= 0) {
				return new JSONObject();
			} else if (type == 1) {
				resultObj = HttpHelper.getItemList();
			} else if (type == 2) {
				resultObj = HttpHelper.getClubItemList();
			} else if (type == 3) {
				resultObj = HttpHelper.getItemList(pname);
			}

			if (resultObj == null) {
				return null;
			}
			return resultObj;
		}
	}
}
