/*
 * Lets the user set an email address that is kept only in the "userinfo" shared preferences, with
 * no network call. findViews shows the stored address as the field's hint, and a non-blank
 * submission overwrites it and closes the screen.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.olive.tools.android.SharePreferenceHelper;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;

public class EmailEditActivity extends MBaseActivity {
	private EditText edit_email;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_edit);
		initHead("安全邮箱");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
	}

	@Override
	protected void findViews() {
		super.findViews();
		edit_email = (EditText) findViewById(R.id.email_edit);
		btn_submit = (Button) findViewById(R.id.email_btn_submit);
		setOnClick(btn_submit);
		// The default prompt string is returned when no email has been saved yet, so the hint then
		// shows the prompt instead of an address.
		String email=SharePreferenceHelper.getSharepreferenceString(
				this, "userinfo", "email","请输入邮箱地址");
		edit_email.setHint(email);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.email_btn_submit:
			// The blank check uses the trimmed text, but the untrimmed text is what gets stored
			// below.
			if (edit_email.getText().toString().trim().equals("")) {
				showToast("请输入邮箱地址");
				break;
			}
			SharePreferenceHelper.setSharepreferenceString(this, "userinfo",
					"email", edit_email.getText().toString());
			finish();
			break;

		}
	}
}
