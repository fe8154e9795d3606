/*
 * Collects a nickname, a phone number and a card number, checks that each is filled, and posts
 * them with the user id as a recharge request. The submit button runs checkData. sendRequest then
 * shows a progress dialog and sends flag 0 through HttpPostUtil. parseResult receives the reply
 * with that flag, closes the dialog, shows the server text and finishes the screen on code A0001.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新中币充值
 */
public class AccountRechargeActivity extends MBaseActivity implements ParseResultInterface{
	EditText edit_nickname;
	EditText edit_phone;
	EditText edit_number;
	Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_recharge);
		initHead("新中币充值");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		setOnClick(btnSubmit);
	}
	@Override
	protected void findViews() {
		super.findViews();
		edit_nickname = (EditText)findViewById(R.id.account_recharge_edit_nickname);
		edit_phone = (EditText)findViewById(R.id.account_recharge_edit_phone);
		edit_number = (EditText)findViewById(R.id.account_recharge_edit_number);
		btnSubmit = (Button)findViewById(R.id.account_recharge_btn);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.account_recharge_btn:
			if(checkData()){
				sendRequest(0);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks the nickname, then the phone, then the card number. The first empty field gets a
	 * toast and the later ones are not checked; text is compared to "" untrimmed, so spaces pass.
	 */
	private Boolean checkData(){
		Boolean send = true;
		if(edit_nickname.getText().toString().equals("")){
			showToast("请输入昵称");
			send = false;
		}else if(edit_phone.getText().toString().equals("")){
			showToast("请输入手机号");
			send = false;
		}else if(edit_number.getText().toString().equals("")){
			showToast("请输入充值卡号");
			send = false;
		}
		return send;
	}
	private void sendRequest(Object... objs){
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		// The first argument is the request flag, returned to parseResult through the listener;
		// only 0 fills url and postdata.
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "充值信息提交中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_AddDeliverAddress;
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("Username", edit_nickname.getText().toString()));
			postdata.add(new BasicNameValuePair("Tel", edit_phone.getText().toString()));
			postdata.add(new BasicNameValuePair("Cardno", edit_number.getText().toString()));
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}
	@Override
	public void parseResult(String result, int flag) {
		// The progress dialog is closed first, before the reply is read.
		dialog.dismiss();
		switch (flag) {
		case 0:
			JSONObject backdata = null;
			try {
				backdata = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String code  = backdata.optString("code");
			// The toast text comes from the value key of the reply; if that key is missing,
			// optString gives an empty string and the toast is blank.
			String msg = backdata.optString("value");
			showToast(msg);
			// Only A0001 closes the screen; other codes keep the entered card data on screen.
			if(code.equals("A0001")){
				finish();
			}
			break;

		default:
			break;
		}
	}
}
