/*
 * Shows the static about screen: it loads its layout, sets the header title and back action, and
 * hides the header's right-hand view when the base class provides one.
 */
package com.torvenex.house2014.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends MBaseActivity {
	TextView text_content;
	TextView text_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initHead("关于我们");
		setLeftCanBack();
		if(headright != null){
			headright.setVisibility(View.GONE);
		}
	}
}
