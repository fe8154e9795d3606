/*
 * Runs the first register step. onClick sends each tap through checkMobileAndPicCode before it
 * acts. The get-code button starts getAuthCodeTask and a 60-second countdown, and the task stores
 * the code the server sent in authCode. Next compares the typed code with authCode and then hands
 * the number to the activity. countdown is changed only on the UI thread, both by the timer's
 * posted runnable and by onClick's check.
 */
package com.torvenex.house2014.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.RegsiterActivity;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.Code;
import com.torvenex.house2014.utils.HttpHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Register step 1: mobile number, picture code and sms code. When all three check out the number
 * goes to RegsiterActivity.mobileNum and RegisterFormFragment takes over.
 */
public class CheckMobileFragment extends BaseFragment {
	EditText editMobile;
	EditText editPicCode;
	ImageView imgPicCode;
	EditText editAuthCode;
	TextView tvGetAuthCode;

	/** The picture code shown, and the sms code the server sent. */
	String picCode;
	/**
	 * Null until a code request succeeds, so Next always reports a wrong code before that, even
	 * for empty input.
	 */
	String authCode;

	/**
	 * Above zero while a countdown runs; it blocks new code requests until it reaches zero.
	 */
	int countdown = 0;
	Timer timer = null;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgmt_register_checkmobilenum, null);
		editMobile = (EditText) view.findViewById(R.id.register_et_mobilenum);
		editPicCode = (EditText) view.findViewById(R.id.register_et_picauthcode);
		imgPicCode = (ImageView) view.findViewById(R.id.register_img_picgetauthcode);
		editAuthCode = (EditText) view.findViewById(R.id.register_et_authcode);
		tvGetAuthCode = (TextView) view.findViewById(R.id.register_img_getauthcode);
		setOnClick(imgPicCode, tvGetAuthCode, view.findViewById(R.id.register_imgbtn_next));

		// The picture code generator is shared, so its size is set here before the first bitmap is
		// drawn.
		Code.getInstance().width = getResources().getDimensionPixelSize(R.dimen.selfcenter_icon_width);
		Code.getInstance().height = getResources().getDimensionPixelSize(R.dimen.selfcenter_icon_height);
		renewPicCode();
		return view;
	}

	private void renewPicCode() {
		imgPicCode.setImageBitmap(Code.getInstance().getBitmap());
		// The bitmap and the text are taken together, so the expected answer always matches the
		// picture shown.
		picCode = Code.getInstance().getCode();
	}

	@Override
	public void onClick(View v) {
		String mobile = editMobile.getText().toString();
		switch (v.getId()) {
		case R.id.register_img_picgetauthcode:
			renewPicCode();
			break;
		case R.id.register_img_getauthcode:
			if (!checkMobileAndPicCode(mobile)) {
				return;
			}
			// While the countdown runs no new code is asked for.
			if (countdown <= 0) {
				new getAuthCodeTask().execute(mobile);
				startCountdown();
			}
			break;
		case R.id.register_imgbtn_next:
			if (!checkMobileAndPicCode(mobile)) {
				return;
			}
			// The comparison is exact and case-sensitive; a stale authCode from an earlier request
			// still passes.
			if (!editAuthCode.getText().toString().equals(authCode)) {
				showToast("验证码错误");
				return;
			}
			RegsiterActivity activity = (RegsiterActivity) getActivity();
			activity.mobileNum = mobile;
			activity.changeFragment(Fragment.instantiate(activity, RegisterFormFragment.class.getName()));
			break;
		}
	}

	/** Both buttons first need the mobile number and the right picture code. */
	private boolean checkMobileAndPicCode(String mobile) {
		if (mobile.equals("")) {
			showToast("请输入手机号");
			return false;
		}
		// For example, if the picture shows "aB3x", typing "ab3x" fails, because equals compares
		// case.
		if (!editPicCode.getText().toString().equals(picCode)) {
			showToast("图形验证码错误");
			return false;
		}
		return true;
	}

	/**
	 * Counts 60 seconds down on the button, then offers a new code.
	 */
	private void startCountdown() {
		// The first tick comes after one second and then one each second; after 60 ticks the
		// button shows 0 and is then reset to its label.
		countdown = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The fragment may already be detached when the timer fires; the timer then stops
				// itself instead of posting to a missing activity.
				if (getActivity() == null) {
					timer.cancel();
					return;
				}
				// The timer runs on its own thread, so the count and the button text are updated
				// on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						countdown--;
						tvGetAuthCode.setText(countdown + "");
						if (countdown <= 0) {
							timer.cancel();
							tvGetAuthCode.setText("获取验证码");
						}
					}
				});
			}
		}, 1000, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops ticks that would otherwise keep running after the view is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Asks the server to send a code to the number; its reply's "num" is the code sent.
	 */
	private class getAuthCodeTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared dialog field is replaced for each request; onPostExecute dismisses this
			// one.
			dialog = new MyProgressDialog(getActivity(), R.style.MyDialog);
			load(dialog, "数据加载中请稍后...", "提示");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return HttpHelper.getAuthCode(params[0], "yzm");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On a null reply authCode keeps its earlier value.
			if (result == null) {
				showToast("获取验证码失败！");
			} else {
				authCode = result.optString("num");
			}
		}
	}
}
