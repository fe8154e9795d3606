/*
 * Resets a password in three steps: a picture captcha generated by the Code singleton, an SMS code
 * requested from the server, and a final request that sends the mobile number and the new
 * password. sendRequest posts with a flag (1 for the SMS code, 0 for setting the password), and
 * HttpPostListener hands the response back to parseResult with the same flag. The SMS code
 * returned by the server is kept in yzm and compared on the client before submitting. A Timer
 * drives a 60-second countdown shown on the SMS button, and the countdown field decides whether a
 * new SMS request may start.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.Code;
import com.torvenex.house2014.utils.HttpAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends MBaseActivity implements
		ParseResultInterface {

	EditText edit_phone;
	EditText edit_newpwd;
	EditText edit_newpwd_again;
	Button btnSubmit;
	EditText edit_yanzheng;
	private TextView img_yanzheng;
	EditText edit_picyanzheng;
	private ImageView img_picyanzheng;

	private String yzm;
	String getCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initHead("忘记密码");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		setOnClick(btnSubmit, img_yanzheng, img_picyanzheng);

		int width = getResources().getDimensionPixelSize(
				R.dimen.selfcenter_icon_width);
		int height = getResources().getDimensionPixelSize(
				R.dimen.selfcenter_icon_height);
		// The bitmap size must be set on the shared Code instance before getBitmap is called, so
		// the image matches the icon dimensions.
		Code.getInstance().width = width;
		Code.getInstance().height = height;
		img_picyanzheng.setImageBitmap(Code.getInstance().getBitmap());
		// getCode is read after getBitmap so the stored answer belongs to the image just shown.
		getCode = Code.getInstance().getCode();
	}

	@Override
	protected void findViews() {
		super.findViews();
		edit_phone = (EditText) findViewById(R.id.forget_pwd_edit_phone);
		edit_newpwd = (EditText) findViewById(R.id.forget_pwd_edit_newpwd);
		edit_newpwd_again = (EditText) findViewById(R.id.forget_pwd_edit_newpwd_again);
		btnSubmit = (Button) findViewById(R.id.forget_pwd_btn_submit);

		edit_yanzheng = (EditText) findViewById(R.id.forget_pwd_edit_yanzheng);
		img_yanzheng = (TextView) findViewById(R.id.forget_pwd_img_yanzheng);

		edit_picyanzheng = (EditText) findViewById(R.id.forget_pwd_edit_picyanzheng);
		img_picyanzheng = (ImageView) findViewById(R.id.forget_pwd_img_picyanzheng);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.forget_pwd_img_picyanzheng:
			// Tapping the image regenerates the captcha and its answer together, so the old answer
			// stops matching.
			img_picyanzheng.setImageBitmap(Code.getInstance().getBitmap());
			getCode = Code.getInstance().getCode();
			break;
		case R.id.forget_pwd_img_yanzheng:
			if (edit_phone.getText().toString().equals("")) {
				showToast("请输入手机号");
				return;
			} else {
				// The comparison is exact and case-sensitive against the answer for the current
				// image.
				if (!edit_picyanzheng.getText().toString().equals(getCode)) {
					showToast("图形验证码错误");
					return;
				}
				// A new SMS request starts only when no countdown is shown: countdown is 60 before
				// the first request and below zero after a run ends, while values 1 to 59 mean a
				// countdown is still on the button, so the tap does nothing.
				if (countdown >= 60 || countdown <= 0)
				{
					sendRequest(1);
					countdown = 60;
					timer = new Timer();
					// a cancelled TimerTask cannot be scheduled again
					task = newCountdownTask();
					// The first tick comes after one second and then one each second, so the
					// button shows 59, 58 and so on down to 0, and the tick that reaches -1
					// cancels the timer and restores the label.
					timer.schedule(task, 1000, 1000);
				}
			}
			break;
		case R.id.forget_pwd_btn_submit:
			if (!edit_picyanzheng.getText().toString().equals(getCode)) {
				showToast("图形验证码错误");
				return;
			}
			// yzm stays null until the SMS response arrives, and equals(null) is false, so
			// submitting before then fails this check.
			if (!edit_yanzheng.getText().toString().equals(yzm)) {
				showToast("验证码错误");
				return;
			}
			if (checkData()) {
				sendRequest(0);
			}
			break;
		}
	}

	/**
	 * Seconds left on the SMS button, shared by the click handler and the timer task, which
	 * changes it only inside a runnable posted to the UI thread.
	 */
	int countdown = 60;
	Timer timer = null;
	TimerTask task = null;

	private TimerTask newCountdownTask() {
		return new TimerTask() {

			@Override
			public void run() {
				if (isFinishing()) {
					timer.cancel();
				}
				runOnUiThread(new Runnable() {

					public void run() {
						countdown--;
						img_yanzheng.setText(countdown + "");
						if (countdown < 0) {
							timer.cancel();
							img_yanzheng.setText("获取验证码");
						}
					}
				});
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null if no SMS code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Checks in order that the phone, new password and confirmation are non-empty and that the two
	 * passwords match, toasting only the first failure; for example "abc" and "abd" fail on the
	 * mismatch.
	 */
	private Boolean checkData() {
		if (edit_phone.getText().toString().equals("")) {
			showToast("请输入手机号");
			return false;
		} else if (edit_newpwd.getText().toString().equals("")) {
			showToast("请输入新密码");
			return false;
		} else if (edit_newpwd_again.getText().toString().equals("")) {
			showToast("请再次输入新密码");
			return false;
		} else if (!edit_newpwd_again.getText().toString()
				.equals(edit_newpwd.getText().toString())) {
			showToast("两次密码输入不一致");
			return false;
		}
		return true;
	}

	private void sendRequest(Object... objs) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		// The flag comes from the first argument's string form, so callers pass 0 or 1.
		int flag = Integer.parseInt(objs[0].toString());
		// A new dialog is created per request and stored in the inherited dialog field, which
		// parseResult dismisses.
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_setpassword;
			postdata.add(new BasicNameValuePair("Mobile", edit_phone.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Password", edit_newpwd
					.getText().toString()));
			break;
		case 1:
			url = HttpAddress.URL_GetSms;
			postdata.add(new BasicNameValuePair("type", "yzm"));
			postdata.add(new BasicNameValuePair("mobilenum", edit_phone
					.getText().toString()));
			break;

		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));
	}

	@Override
	public void parseResult(String result, int flag) {
		// Dismissing first closes the dialog even when the body fails to parse.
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
			String code = backdata.optString("code");
			String msg = backdata.optString("msg");
			showToast(msg);
			// Only code "A0001" closes the screen; any other code leaves the form open after
			// showing the server's message.
			if (code.equals("A0001")) {
				finish();
			}
			break;
		case 1:
			// optString gives an empty string if "num" is absent.
			yzm = backdata.optString("num");
			break;
		}
	}
}
