// Plain stand-in for the Umeng/WeChat sign-in and share callback screen
// (com.umeng.socialize.view.WXCallbackActivity); the service is not rebuilt. The screen closes
// itself at once.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
