/*
 * Changes the user's password. It reads the old password, the new one and its repeat, checks them,
 * and posts the user id with the old and new password to the password update address. The submit
 * button runs checkData, and sendRequest then shows a progress dialog and sends flag 0 through
 * HttpPostUtil. parseResult gets the reply with that flag, closes the dialog, shows the server
 * message and finishes the screen on code A0001.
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
 * 安全设置
 */
public class AccountSaftActivity extends MBaseActivity  implements ParseResultInterface{
	EditText edit_oldpwd,edit_newpwd,edit_newpwd_again;
	Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safe);
		initHead("重设密码");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		setOnClick(btnSubmit);
	}
	@Override
	protected void findViews() {
		super.findViews();
		edit_oldpwd = (EditText)findViewById(R.id.account_safe_edit_oldpwd);
		edit_newpwd = (EditText)findViewById(R.id.account_safe_edit_newpwd);
		edit_newpwd_again = (EditText)findViewById(R.id.account_safe_edit_newpwd_again);
		btnSubmit = (Button)findViewById(R.id.account_safe_btn_submit);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.account_safe_btn_submit:
			if(checkData()){
				sendRequest(0);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs the empty checks in field order, then the match check, which is reached only when all
	 * three are filled. The comparison is exact: "abc" against "abc " shows the mismatch toast and
	 * blocks sending.
	 */
	private Boolean checkData(){
		Boolean send = true;
		if(edit_oldpwd.getText().toString().equals("")){
			showToast("请输入旧密码");
			send = false;
		}else if(edit_newpwd.getText().toString().equals("")){
			showToast("请输入新密码");
			send = false;
		}else if(edit_newpwd_again.getText().toString().equals("")){
			showToast("请再次输入新密码");
			send = false;
		}else if(!edit_newpwd_again.getText().toString().equals(edit_newpwd.getText().toString())){
			showToast("两次密码输入不一致");
			send = false;
		}
		return send;
	}
	
	

	private void sendRequest(Object... objs){
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_UpdatePassWord;
			// The keys here are lower case, unlike the Uid key in the other screens of this app;
			// the repeated password is checked locally and is not sent.
			postdata.add(new BasicNameValuePair("uid", UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("oldpwd", edit_oldpwd.getText().toString()));
			postdata.add(new BasicNameValuePair("newpwd", edit_newpwd.getText().toString()));
			break;

		default:
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}
	@Override
	public void parseResult(String result, int flag) {
		// The dialog closes before parsing, so it goes away on bad replies too.
		dialog.dismiss();
		switch (flag) {
		case 0:
			JSONObject backdata = null;
			try {
				backdata = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not JSON shows a data error toast and returns, keeping the typed
				// passwords.
				showToast("数据异常");
				return;
			}
			String code = backdata.optString("code");
			String msg = backdata.optString("msg");
			showToast(msg);
			// Only A0001 finishes the screen; any other code leaves it open with the server's
			// message shown.
			if(code.equals("A0001")){
				finish();
			}
			break;

		default:
			break;
		}
	}
}
