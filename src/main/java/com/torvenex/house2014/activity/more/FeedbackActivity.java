/*
 * Collects a feedback message and a contact entry, checks that both are filled, and posts them
 * with the user id to the feedback address. A click on the submit button runs the check.
 * sendRequest then shows a progress dialog and hands the request to HttpPostUtil with a listener
 * carrying flag 0. The reply comes back through parseResult with that flag, which closes the same
 * dialog, shows the server's message and closes the screen on code A0001.
 */
package com.torvenex.house2014.activity.more;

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
 * 意见反馈
 */
public class FeedbackActivity extends MBaseActivity implements ParseResultInterface{
	EditText edit_content;
	EditText edit_contract;
	Button btn_save;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initHead("意见反馈");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		setOnClick(btn_save);
	}
	@Override
	protected void findViews() {
		super.findViews();
		edit_content = (EditText)findViewById(R.id.feedback_edit_content);
		edit_contract = (EditText)findViewById(R.id.feedback_edit_contract);
		btn_save = (Button)findViewById(R.id.feedback_btn_sumbit);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.feedback_btn_sumbit:
			if(CheckState()){
				sendRequest(0);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Checks the message first, then the contact, and shows only the first missing field's toast.
	 * A field holding only spaces counts as filled, because the text is compared to "" without
	 * trimming.
	 */
	private Boolean  CheckState(){
		Boolean send = true;
		if(edit_content.getText().toString().equals("")){
			showToast("请输入您的意见");
			send = false;
		}else if(edit_contract.getText().toString().equals("")){
			showToast("请填写您的联系方式");
			send = false;
		}
		
		return send;
	}
	private void sendRequest(Object... objs){
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		// The first argument is the request flag. It travels inside the listener and returns to
		// parseResult to pick the branch, so both switches must use the same values.
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_SubmitFeedback;
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("Message", edit_content.getText().toString()));
			postdata.add(new BasicNameValuePair("Mobile", edit_contract.getText().toString()));
			break;

		default:
			break;
		}
		// The listener gets this activity and the dialog, so the reply is routed to parseResult
		// below.
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this, dialog));
	}
	@Override
	public void parseResult(String result, int flag) {
		// The dialog closes before any parsing, so it goes away even when the reply is not valid
		// JSON.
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
			String code = backdata.optString("code");
			showToast(backdata.optString("msg"));
			// Only A0001 closes the screen; any other code keeps the input so the user can retry
			// after reading the toast.
			if(code.equals("A0001")){
				finish();
			}
			break;

		default:
			break;
		}
	}
}
