/*
 * Collects a user name and a password typed twice, checks them and sends a registration request
 * together with the mobile number held by the host RegsiterActivity. checkForm validates and
 * starts registerTask, which posts the data off the main thread and reports success or failure
 * with a toast. The register button is disabled from submission until the task finishes.
 */
package com.torvenex.house2014.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.selfcenter.RegsiterActivity;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;

import org.json.JSONObject;

public class RegisterFormFragment extends BaseFragment {
	Button imgBtnRegister;
	EditText editUserId;
	EditText editPwd;
	EditText editRePwd;
	
	
	
	
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgmt_register_form, null);

		imgBtnRegister = (Button) view.findViewById(R.id.register_imgbtn_register);

		imgBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkForm();
			}
		});
		
		// These fields are read only when the register button is pressed.
		editUserId=(EditText) view.findViewById(R.id.register_et_userid);
		editPwd=(EditText) view.findViewById(R.id.register_et_pwd);
		editRePwd=(EditText) view.findViewById(R.id.register_et_repwd);
		return view;
	}

	// 检查表单信息
	private void checkForm() {

		// Checks run in order and stop at the first failure; with a name given but the password
		// empty, only the password toast is shown.
		String userid = editUserId.getText().toString();
		if (userid.length() == 0) {
			showToast("用户名不能为空!");
			return;
		}
		String pwd = editPwd.getText().toString();
		if (pwd.length() == 0) {
			showToast("密码不能为空!");
			return;
		}
		String repwd = editRePwd.getText().toString();
		if (repwd.length() == 0) {
			showToast("确认密码不能为空!");
			return;
		}

		// The two passwords must match exactly, so an extra space in one makes them differ.
		if (!repwd.equals(pwd)) {
			showToast("两次输入密码不一致!");
			return;
		}
		// Disabled so a second tap cannot start another request while this one runs; onPostExecute
		// enables it again.
		imgBtnRegister.setEnabled(false);
		// Parameters are passed as mobile number, user name, password, in the order doInBackground
		// reads them; the host activity must be a RegsiterActivity for the cast to succeed.
		new registerTask(getActivity()).execute(((RegsiterActivity) getActivity()).mobileNum, userid, pwd);
	}

	private class registerTask extends AsyncTask<String, Integer, Boolean> {
		private MyProgressDialog dialog;
		private Activity context;

		public registerTask(Context ct) {
			context = (Activity) ct;
			dialog = new MyProgressDialog(context, R.style.MyDialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.show();
			dialog.setText("加载数据...");
			dialog.setTitle("提示");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject resultObj = HttpHelper.registerUserInfo(params[0], params[1], params[2]);
			
			// Success needs a non-null reply whose "code" equals "A0001"; a null reply or any
			// other code counts as failure.
			return resultObj != null && resultObj.optString("code").equals("A0001");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			imgBtnRegister.setEnabled(true);

			// Left or turned while the request ran: the fragment has no screen any more.
			if (getActivity() == null) {
				return;
			}
			// On success the host activity is closed after the toast, returning to whatever screen
			// opened it.
			if (result) {
				showToast("注册成功，请登录！");
				((RegsiterActivity) getActivity()).finish();
			} else {
				showToast("注册失败！");
			}
		}
	}

}
