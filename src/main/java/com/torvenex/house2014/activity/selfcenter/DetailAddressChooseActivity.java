/*
 * Hosts a fragment created by class name in the register layout, passing the intent's extras as
 * its arguments. The header back icon sets RESULT_OK before finishing.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;

/**
 * 详细收货地址选择
 */
public class DetailAddressChooseActivity extends MBaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initHead("请选择");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		
		initFragment(Fragment.instantiate(mContext, "com.torvenex.house2014.fragment.addresschoose.DetailAddressChooseFragment", getIntent().getExtras()));
	}
	
	
	
	/**
	 * Replaces the base back behaviour so the caller receives RESULT_OK when the user leaves
	 * through the header icon.
	 */
	@Override
	protected void setLeftCanBack() {
		if(headleft != null){
			headleft.setImageDrawable(getResources().getDrawable(R.drawable.back));
			headleft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}
	
	
}
