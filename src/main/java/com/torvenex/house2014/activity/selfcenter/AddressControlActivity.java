/*
 * Lists the user's delivery addresses, reloading them in every onResume, and routes to add, edit
 * and delete. mylist is shared by the adapter, the click handlers and sendRequest; parseResult
 * refills it in place and notifies the adapter. A tap opens AddressAddActivity in edit mode with
 * the row's fields as extras, while the add row opens it with no mflag. A long press confirms,
 * records the position, sends a delete (flag 1), and its reply triggers a reload (flag 0).
 */
package com.torvenex.house2014.activity.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.adapter.AddressAdapter;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyDialog;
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
 * 收货地址管理
 */
public class AddressControlActivity extends MBaseActivity implements ParseResultInterface{

	LinearLayout linear_addaddress;
	ListView mylistview;
	
	/**
	 * Rows come from jsonOpt over the reply's "info" array; the item click reads the keys id,
	 * name, province, city, area, address and code.
	 */
	List<Map<String, Object>> mylist;
	AddressAdapter myadapter;
	
	
	/**
	 * Set just before a delete request so that sendRequest(1) can look up the row's id.
	 */
	int selectedPosition;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_control);
		initHead("管理收货地址");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		
		findViews();
		
		// The adapter holds this same list object, so it must be changed in place with clear and
		// addAll, never reassigned.
		mylist = new ArrayList<Map<String,Object>>();
		
		myadapter = new AddressAdapter(this, mylist);
		mylistview.setAdapter(myadapter);
		
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(AddressControlActivity.this, AddressAddActivity.class);
				intent.putExtra("mflag", 1);//地址编辑
				// Each value is converted with toString, so every row needs all seven keys with
				// non-null values.
				intent.putExtra("id", mylist.get(arg2).get("id").toString());
				intent.putExtra("name", mylist.get(arg2).get("name").toString());
				intent.putExtra("province", mylist.get(arg2).get("province").toString());
				intent.putExtra("city", mylist.get(arg2).get("city").toString());
				intent.putExtra("area", mylist.get(arg2).get("area").toString());
				intent.putExtra("address", mylist.get(arg2).get("address").toString());
				intent.putExtra("code", mylist.get(arg2).get("code").toString());
				startActivity(intent);
			}
		});
		
		
		mylistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				
				final MyDialog mydialog = new MyDialog(AddressControlActivity.this,R.style.MyDialog);
				mydialog.show();
				mydialog.setTitleText("提示");
				mydialog.setBtnText("取消", "确定");
				mydialog.setText("确定要删除当前选中收货地址?", 0);
				mydialog.setBtnOnClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mydialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Must be stored before sendRequest(1), which reads it to build the Id
						// parameter.
						selectedPosition = arg2;
						sendRequest(1);
						
						mydialog.dismiss();
					}
				});
				// consume the long press so the item click does not also open the edit page
				return true;
			}
		});
		
		
	}

	@Override
	protected void findViews() {
		super.findViews();
		linear_addaddress = (LinearLayout) findViewById(R.id.address_linear_add);
		mylistview = (ListView) findViewById(R.id.address_listview);
		
		setOnClick(linear_addaddress);
	}

	

	/**
	 * Runs on first display and on each return from AddressAddActivity, so saved changes appear
	 * without a manual refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		sendRequest(0);
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_linear_add:
			// No mflag extra is set, so AddressAddActivity opens in add mode.
			Intent mintent = new Intent();
			mintent.setClass(this, AddressAddActivity.class);
			startActivity(mintent);
			break;

		default:
			break;
		}
	}

	/**
	 * flag picks the URL and the loading text (0 lists, 1 deletes) and travels through
	 * HttpPostListener back to parseResult.
	 */
	private void sendRequest(Object...objs){
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		switch (flag) {
		case 0:
			load(dialog, "数据加载中请稍后...", "提示");
			url = HttpAddress.URL_GetDeliverAddress;
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			break;
		case 1:
			load(dialog, "数据提交中请稍后...", "提示");
			url = HttpAddress.URL_DelDeliveryaddress;
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("Id", mylist.get(selectedPosition).get("id").toString()));
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}
	
	
	/**
	 * Flag 0 replaces the list only when code is "A0001" and otherwise shows msg. Flag 1 does not
	 * inspect the delete reply and simply reloads the list.
	 */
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
			if(backdata.optString("code").equals("A0001")){
				if(mylist.size()>0){
					mylist.clear();
				}
				mylist.addAll(jsonOpt(result, "info"));
				myadapter.notifyDataSetChanged();
			}else{
				showToast(backdata.optString("msg"));
			}
			break;
		case 1:
			sendRequest(0);
			break;
		default:
			break;
		}
	}
}
