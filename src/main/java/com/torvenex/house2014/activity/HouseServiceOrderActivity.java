/*
 * Collects a property-service booking and then posts it. The booking is made of a community and
 * house number from DetailAddressChooseActivity, a service item from itemSelectActivity, start and
 * end times, and a phone number. onClick starts each picker for a result, and onActivityResult
 * writes the answers into the TextViews and into the itemName and houseNum fields that the submit
 * step reads. Submitting checks that no choice still shows "请选择", then runs postDataTask, which
 * posts in the background and finishes the activity whatever the reply.
 */
package com.torvenex.house2014.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.olive.tools.CommonUtility;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.DetailAddressChooseActivity;
import com.torvenex.house2014.ui.DateTimePickerDialog;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import org.json.JSONObject;

public class HouseServiceOrderActivity extends MBaseActivity {
	TextView tvItemSelect;
	TextView tvItemName;
	TextView tvHouseNum;
	TextView tvStartDate;
	TextView tvEndDate;
	Button imgBtnOrder;
	EditText edMobileNum;

	/**
	 * itemName is sent with the order and is also the pname the item picker queries with. It stays
	 * null until a community has been picked.
	 */
	String  itemName,houseNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houseserviceorder);
		initHead("物业服务预定");
		setLeftCanBack();
		headright.setVisibility(View.GONE);

		edMobileNum = (EditText) findViewById(R.id.houseservice_ed_mobilenum);
		tvItemSelect = (TextView) findViewById(R.id.houseservice_tv_item);
		tvItemName = (TextView) findViewById(R.id.houseservice_tv_itemname);
		tvHouseNum = (TextView) findViewById(R.id.houseservice_tv_housenum);
		tvStartDate = (TextView) findViewById(R.id.houseservice_tv_startdate);
		tvEndDate = (TextView) findViewById(R.id.houseservice_tv_enddate);
		tvStartDate.setText(CommonUtility
				.getDTCurrentTimeString("yyyy-MM-dd HH:mm"));
		tvEndDate.setText(CommonUtility
				.getDTCurrentTimeString("yyyy-MM-dd HH:mm"));
		imgBtnOrder = (Button) findViewById(R.id.houseservice_imgbtn_order);

		setOnClick(tvItemSelect, tvItemName, tvHouseNum, tvStartDate,
				tvEndDate, imgBtnOrder);

		edMobileNum.setText(UserHelpter.getUserInfo().optString("mobilenum"));
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This intent and bundle are built on every click, but only the community and house-number
		// cases use them. They open the same chooser with type 0 or 1, and the house-number case
		// also sends the current community name.
		Intent intent = new Intent(mContext, DetailAddressChooseActivity.class);// 地址选择
		Bundle bundle = new Bundle();
		switch (id) {
		case R.id.houseservice_tv_item:
			Intent intent1 = new Intent(mContext, itemSelectActivity.class);// 选择
			Bundle bundle1 = new Bundle();
			// With type 3, itemSelectActivity queries items by pname. Its answer comes back with
			// result code 0 under request 102.
			bundle1.putInt("type", 3);
			bundle1.putString("pname", itemName);
			bundle1.putString("title", "项目选择");
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 102);
			break;
		case R.id.houseservice_tv_itemname:
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		case R.id.houseservice_tv_housenum:
			bundle.putInt("type", 1);
			bundle.putString("itemName", tvItemName.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, 101);
			break;
		case R.id.houseservice_tv_startdate:
			DateTimePickerDialog dateTimePickDialog = new DateTimePickerDialog(
					(Activity) mContext);
			dateTimePickDialog.dateTimePickDialog(tvStartDate, 0);
			break;
		case R.id.houseservice_tv_enddate:
			DateTimePickerDialog dateTimePickDialog1 = new DateTimePickerDialog(
					(Activity) mContext);
			dateTimePickDialog1.dateTimePickDialog(tvEndDate, 0);
			break;
		case R.id.houseservice_imgbtn_order:
			// A pick counts as missing while its TextView still shows "请选择", which
			// onActivityResult writes back whenever the community changes.
			if (tvItemSelect.getText().toString().equals("请选择")) {
				showToast("请填相应内容");
				return;
			}
			if (tvItemName.getText().toString().equals("请选择")) {
				showToast("请选择小区");
				return;
			}
			if (tvHouseNum.getText().toString().equals("请选择")) {
				showToast("请选择房号");
				return;
			}
			if (edMobileNum.getText().toString().length() == 0) {
				showToast("请输入联系电话");
				return;
			}
			// The button stays disabled while the post runs, so a second tap cannot submit twice;
			// onPostExecute re-enables it.
			imgBtnOrder.setEnabled(false);
			// postHouseService receives the nine strings in this order: user id, community, start,
			// end, item title, two empty strings, house number, phone.
			new postDataTask(mContext).execute(UserHelpter.getUserId(),
					itemName, tvStartDate.getText().toString(), tvEndDate
							.getText().toString(),
					tvItemSelect.getText().toString(), "", "", houseNum,
					edMobileNum.getText().toString());
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The branch is chosen by resultCode. Code 0 carries the item title for request 102
			// and a new community for any other request; code 1 carries a house number.
			switch (resultCode) {
			case 0:
				if(requestCode == 102){
					Bundle b = data.getExtras();
					tvItemSelect.setText(b.getString("title"));
				}else{
					Bundle b = data.getExtras();
					tvItemName.setText(b.getString("itemName"));
					itemName = b.getString("itemName");
					// A new community makes the old house number and item meaningless, so both
					// return to the placeholder and must be picked again.
					tvHouseNum.setText("请选择");
					tvItemSelect.setText("请选择");
				}
				break;
			case 1:
				houseNum = data.getExtras().getString("houseNum");
				tvHouseNum.setText(houseNum);
				break;
			}
		}
	}

	private class postDataTask extends AsyncTask<String, Void, JSONObject> {

		private Activity context;
		private MyProgressDialog dialog;

		public postDataTask(Context ctx) {
			context = (Activity) ctx;
			dialog = new MyProgressDialog(context, R.style.MyDialog);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// This runs for every outcome. The dialog closes, the button comes back, the server's
			// msg or a failure toast shows, and the activity finishes even when the post failed.
			if (dialog.isShowing())
				dialog.dismiss();
			imgBtnOrder.setEnabled(true);
			if (result == null) {
				showToast("数据获取失败！");
			} else {
				showToast(result.optString("msg"));
			}
			finish();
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
			JSONObject resultObj = HttpHelper.postHouseService(params);

			if (resultObj == null) {
				return null;
			}
			return resultObj;
		}

	}
}
