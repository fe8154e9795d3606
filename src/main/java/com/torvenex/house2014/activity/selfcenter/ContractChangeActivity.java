/*
 * Changes the user's contact mobile number after an SMS verification code step. The phone field is
 * prefilled from the stored user info. Tapping the verification icon requests a code (flag 0), and
 * parseResult keeps the reply's "num" in yzm. Save runs checkData, which compares the entered code
 * with yzm, and then posts the number (flag 1), closing the page on code "A0001". A code must
 * therefore be requested before saving, or the comparison fails.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 联系方式更改
 */
public class ContractChangeActivity extends MBaseActivity implements ParseResultInterface {

	EditText edit_phone;
	EditText edit_pwd;
	ImageView img_edit;
	ImageView img_getpwd;
	
	Button btn_save;
	
	/**
	 * Stays null until a code reply arrives; each new reply overwrites it, so only the latest code
	 * passes checkData.
	 */
	String yzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_change);
		initHead("更改联系方式");
		setLeftCanBack();
		headright.setVisibility(View.GONE);

		findViews();
	}

	@Override
	protected void findViews() {
		super.findViews();
		edit_phone = (EditText) findViewById(R.id.contract_edit_phone);
		edit_pwd = (EditText) findViewById(R.id.contract_edit_pwd);
		img_edit = (ImageView) findViewById(R.id.contract_img_edit);
		img_getpwd = (ImageView) findViewById(R.id.contract_img_yanzhen);
		btn_save = (Button) findViewById(R.id.contract_btn_save);

		setOnClick(img_edit, img_getpwd, btn_save);

		// Shows the number currently stored for the user as the starting value.
		edit_phone.setText(UserHelpter.getUserInfo().optString("mobilenum"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.contract_img_edit:
			edit_phone.requestFocus();
			showToast("输入手机号");
			break;
		// A code request needs a number to send to, and focus then moves to the code field for the
		// user to type it.
		case R.id.contract_img_yanzhen:
			if(edit_phone.getText().toString().equals("")){
				showToast("请先输入手机号码");
				break;
			}
			edit_pwd.requestFocus();
			sendRequest(0);
			break;
		case R.id.contract_btn_save:
			if(checkData()){
				sendRequest(1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure; while yzm is null, equals returns
	 * false, so saving is refused.
	 */
	private Boolean checkData() {
		if(edit_phone.getText().toString().equals("")){
			showToast("请输入手机号码");
			return false;
		}else if(edit_pwd.getText().toString().equals("")){
			showToast("请输入验证码");
			return false;
		}else if(!edit_pwd.getText().toString().equals(yzm)){
			showToast("验证码错误");
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Both flags show the same loading dialog; flag 0 sends type "yzm" with the number, and flag 1
	 * sends uid and mobile.
	 */
	private void sendRequest(Object...objs){
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_GetSms;
			postdata.add(new BasicNameValuePair("type", "yzm"));
			postdata.add(new BasicNameValuePair("mobilenum", edit_phone.getText().toString()));
			break;
		case 1:
			url = HttpAddress.URL_UpdateContractPhone;
			postdata.add(new BasicNameValuePair("uid", UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("mobile", edit_phone.getText().toString()));
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}
	

	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		JSONObject backdata = null;
		try {
			backdata = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据异常");
			return;
		}
		switch (flag) {
		case 0:
			// Only the num field is read here; the reply's msg is not shown for code requests.
			yzm = backdata.optString("num");
			break;
		case 1:
			String code = backdata.optString("code");
			String msg = backdata.optString("msg");
			showToast(msg);
			if(code.equals("A0001")){
				finish();
			}
			break;
		default:
			break;
		}
	}

}
