/*
 * Collects the recipient's name, phone, address and an SMS code for a points exchange and posts
 * the order. It receives goodsid, DeliverAddress, numb and sum from the previous screen and
 * prefills name and phone from the stored user info. The area and address come back from
 * SendAddressChooseActivity through onActivityResult. Requests share sendRequest and parseResult,
 * keyed by flag: 0 asks for a code and stores the returned "num" in yzm, and 1 sends the order
 * after checkData has compared the typed code with yzm. The screen closes only when the order
 * reply carries code "A0001".
 */
package com.torvenex.house2014.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchargeSendTypeActivity extends MBaseActivity implements
		ParseResultInterface {

	private TextView text_area, text_address;
	// 输入控件
	private EditText edit_name, edit_phone, edit_pwd;
	private ImageView img_pwd;
	private Button btn_excharge;
	private LinearLayout linear_selectaddress;
	// 保留两位小数
	DecimalFormat decimalFormat;

	private int goodsid, numb;
	private float sum;

	/**
	 * Holds the code from the last flag-0 reply; it stays null until one arrives, so checkData
	 * fails on the code until then.
	 */
	private String yzm;
	/**领取地址 */
	private String DeliverAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excharge_sendtype);
		goodsid=getIntent().getIntExtra("goodsid", 0);
		DeliverAddress=getIntent().getStringExtra("DeliverAddress");
		numb=getIntent().getIntExtra("numb", 0);
		sum=getIntent().getFloatExtra("sum", 0);
		// The .00 pattern always prints two decimals and no leading zero: 3 becomes 3.00 and 0.5
		// becomes .50.
		decimalFormat = new DecimalFormat(".00");
		initHead("收货方式");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		bindData();
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData(){
		try {
			// Both fields are read in one try block, so a missing "realname" leaves the phone
			// field empty too.
			edit_name.setText(UserHelpter.getUserInfo().getString("realname"));
			edit_phone.setText(UserHelpter.getUserInfo().getString("mobilenum"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void findViews() {
		super.findViews();
		text_area = (TextView) findViewById(R.id.excharge_send_text_area);
		text_address = (TextView) findViewById(R.id.excharge_send_text_address);

		edit_name = (EditText) findViewById(R.id.excharge_send_edit_name);
		edit_phone = (EditText) findViewById(R.id.excharge_send_edit_phone);
		edit_pwd = (EditText) findViewById(R.id.excharge_send_edit_pwd);
		img_pwd = (ImageView) findViewById(R.id.excharge_send_img_pwd);

		btn_excharge = (Button) findViewById(R.id.excharge_send_btn_excharge);

		linear_selectaddress = (LinearLayout) findViewById(R.id.excharge_send_linear_selectaddress);

		setOnClick(btn_excharge, img_pwd, linear_selectaddress);
	}

	/**
	 * 公用的请求方法
	 * 
	 * @param objs
	 *            objs[0]请求的标志
	 */
	private void sendRequest(Object... objs) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			// 获取验证码
			url = HttpAddress.URL_GetSms;
			postdata.add(new BasicNameValuePair("type", "yzm"));
			// The code is sent to the number currently typed in the phone field, which may differ
			// from the prefilled one.
			postdata.add(new BasicNameValuePair("mobilenum", edit_phone
					.getText().toString()));
			break;
		case 1:
			// 兑换
			url = HttpAddress.URL_GetGoodsInfo;
			postdata.add(new BasicNameValuePair("Goodsid", goodsid + ""));
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("SType", "送货上门"));
			postdata.add(new BasicNameValuePair("Sname", edit_name.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Stel", edit_phone.getText()
					.toString()));
			// Area and detailed address are joined with no separator, both taken from the views
			// that onActivityResult fills.
			postdata.add(new BasicNameValuePair("Saddress", text_area.getText()
					.toString() + text_address.getText().toString()));
			postdata.add(new BasicNameValuePair("Laddress", DeliverAddress));
			// Both amounts go through the .00 pattern; for numb 3 and sum 37.5 the values sent are
			// "3.00" and "57.50".
			postdata.add(new BasicNameValuePair("PayNum", decimalFormat
					.format(numb) + ""));
			postdata.add(new BasicNameValuePair("PayScore", decimalFormat
					.format(sum + 20) + ""));
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata,
				new HttpPostListener(flag, this, dialog));
	}
	
	/**
	 * 验证数据
	 * @return 数据是否完整
	 */
	private Boolean checkData(){
		if (edit_name.getText().toString().equals("")) {
			showToast("请输入姓名");
			return false;
		}else if (edit_phone.getText().toString().equals("")) {
			showToast("请输入手机号码");
			return false;
		}else if (text_area.getText().toString().equals("")) {
			showToast("请选择地址");
			return false;
		}else if (text_address.getText().toString().equals("")) {
			showToast("请选择地址");
			return false;
		}else if (!edit_pwd.getText().toString().equals(yzm)) {
			showToast("验证码错误");
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.excharge_send_btn_excharge:
			//兑换按钮
			if (checkData()) {
				sendRequest(1);
			}
			break;
		case R.id.excharge_send_img_pwd:
			//获取验证码按钮
			sendRequest(0);
			break;
		case R.id.excharge_send_linear_selectaddress:
			//收货地址
			Intent intent = new Intent(mContext, SendAddressChooseActivity.class);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with a non-null intent is taken; any other result code or a null
		// intent leaves the previous address shown.
		if (resultCode == 0 && requestCode == 0 && data != null) {
			// 获取省份，市
			text_area.setText(data.getStringExtra("area"));
			text_address.setText(data.getStringExtra("address"));
		}
	}

	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		JSONObject backdata = null;
		try {
			// Parsing happens before the flag switch, so a malformed reply to either request shows
			// the data toast and changes nothing.
			backdata = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据异常");
			return;
		}
		switch (flag) {
		case 0:
			yzm = backdata.optString("num");
			break;
		case 1:
			showToast(backdata.optString("msg"));
			// msg is shown for every order reply, but the activity finishes only on "A0001", so
			// any other code keeps the form open for another try.
			if (backdata.optString("code").equals("A0001")) {
				finish();
			}
			break;

		default:
			break;
		}
	}
}
