/*
 * Logs the user in with an id and password, or lets them enter as a guest, and links to password
 * reset and registration. Login runs in an AsyncTask: doInBackground calls HttpHelper.userLogin
 * and, on code "A0001", saves the uid and then fetches and saves the user's profile before
 * returning true. onPostExecute then opens MainActivity and finishes this screen. The login button
 * is disabled while the task runs and enabled again when it completes.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import org.json.JSONObject;

public class LoginActivity extends MBaseActivity {

	EditText editUserId;
	EditText editPwd;
	TextView login_tv_forgotpwd;
	TextView tvRegister;
	Button imgBtnLogin;
	Button imgBtnGuestLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initHead("请登录");
		
		headleft.setVisibility(View.GONE);
		headright.setVisibility(View.GONE);
		
		editUserId = (EditText) findViewById(R.id.login_et_userid);
		editPwd = (EditText) findViewById(R.id.login_et_pwd);
		login_tv_forgotpwd=(TextView) findViewById(R.id.login_tv_forgotpwd);
		login_tv_forgotpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivity(ForgetPwdActivity.class);
			}
		});
		tvRegister = (TextView) findViewById(R.id.login_tv_register);
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(RegsiterActivity.class);
			}
		});
		imgBtnLogin=(Button) findViewById(R.id.login_imgbtn_login);
		imgBtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		imgBtnGuestLogin=(Button) findViewById(R.id.login_imgbtn_guestlogin);
		imgBtnGuestLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guest entry opens the main screen without saving any user id.
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void login() {
		String userid = editUserId.getText().toString();
		String pwd = editPwd.getText().toString();
		// Only empty fields are rejected; a value of spaces passes.
		if (userid.length() == 0 || pwd.length() == 0) {
			showToast("请输入用户名和密码");
		} else {
			//登录之前设置imgBtnLogin不可点击
			
			imgBtnLogin.setEnabled(false);
			new loginTask(mContext).execute(userid, pwd);
		}
	}

	/**
	 * A true result means the login returned code "A0001"; how the profile fetch goes does not
	 * change it.
	 */
	private class loginTask extends AsyncTask<String, Integer, Boolean> {
		private Activity context;
		private ProgressDialog dialog;

		public loginTask(Context ct) {
			// The context must be an Activity because onPostExecute calls finish on it.
			context = (Activity) ct;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			imgBtnLogin.setEnabled(true);
			if (result) {
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
				context.finish();
			} else {
				showToast("登陆失败，请重试！");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("加载数据...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread; a null response counts as failure.
			JSONObject resultObj = HttpHelper.userLogin(params[0], params[1]);
			if (resultObj != null
					&& resultObj.optString("code").equals("A0001")) {
				UserHelpter.SaveUserId(resultObj.optString("uid"));
				// resultObj is replaced by the profile response; the try block below catches any
				// exception from reading it, so a failed profile fetch still returns true.
				resultObj = HttpHelper.getUserInfo(resultObj.optString("uid"));
				// 保存用户信息
				try {
					if (resultObj.optJSONObject("info") != null) {
						UserHelpter.saveUserInfo(resultObj
								.optJSONObject("info"));
					}
				} catch (Exception e) {
				}
				return true;
			}
			return false;
		}
	}
}
