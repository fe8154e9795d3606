/*
 * Shows the quick-registration screen, whose content is a CheckMobileFragment created by class
 * name and placed by the inherited initFragment. mobileNum is a public field that this class never
 * sets.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;

public class RegsiterActivity extends MBaseActivity {
	
	public String mobileNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initHead("快速注册");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		
		// Fragment.instantiate loads the class by its full name, so renaming or moving
		// CheckMobileFragment means updating this string.
		initFragment(Fragment.instantiate(mContext, "com.torvenex.house2014.fragment.CheckMobileFragment"));
	}


}
