/*
 * Account menu screen with two rows, one opening the password change screen and one the email
 * screen, plus a label showing the bound email. onResume reads the label from the userinfo
 * preferences, so an email changed in the email screen appears on return. When no email is stored,
 * the default text 未绑定 is shown.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.olive.tools.android.SharePreferenceHelper;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;

/**
 * 账户管理
 */
public class AccountControlActivity extends MBaseActivity  {
	LinearLayout linear_pwd;
	LinearLayout linear_email;
	TextView text_bindingstate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_control);
		initHead("账户管理");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
		setOnClick(linear_pwd,linear_email);
	}
	@Override
	protected void onResume() {
		super.onResume();
		String email = SharePreferenceHelper.getSharepreferenceString(this, "userinfo", "email", "未绑定");
		text_bindingstate.setText(email);
	}
	@Override
	protected void findViews() {
		super.findViews();
		linear_pwd = (LinearLayout)findViewById(R.id.account_linear_pwd);
		linear_email = (LinearLayout)findViewById(R.id.account_linear_email);
		text_bindingstate = (TextView)findViewById(R.id.account_text_bindingstate);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.account_linear_pwd:
			intent.setClass(this, AccountSaftActivity.class);
			break;
		case R.id.account_linear_email:
			intent.setClass(this, EmailEditActivity.class);
			break;
		default:
			break;
		}
		// Only the two rows are registered in onCreate, and each case sets a target class before
		// this start.
		startActivity(intent);
	}
}
