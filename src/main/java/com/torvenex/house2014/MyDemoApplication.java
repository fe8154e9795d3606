/*
 * Application base that, after the parent's startup, turns on MyLog debugging, stores version
 * information in Contant and saves the screen width in pixels to the deviceDefaultDisplay
 * preferences.
 */
package com.torvenex.house2014;

import com.olive.commonframework.util.ActivityManager;
import com.torvenex.house2014.contant.Contant;
import com.torvenex.house2014.utils.AppUtils;
import com.torvenex.house2014.utils.MyLog;

public class MyDemoApplication extends ActivityManager {

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	public void init() {
		MyLog.DEBUG = true;
	    Contant.versionModel = AppUtils.getSoftInformation(this);
	    // ui.MyDialog sizes its texts from this width
	    getSharedPreferences("deviceDefaultDisplay", MODE_PRIVATE).edit()
	    		.putInt("width", getResources().getDisplayMetrics().widthPixels).commit();
	}

}
