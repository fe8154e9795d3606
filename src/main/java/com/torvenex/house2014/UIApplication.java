/*
 * Application class that publishes itself through a static accessor, starts JPush and stores the
 * default display in Contant. It also builds the folder tree house2014/cache on external storage,
 * with voice, pick, pic and video subfolders.
 */
package com.torvenex.house2014;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.olive.commonframework.util.ActivityManager;
import com.torvenex.house2014.contant.Contant;

import java.io.File;

public class UIApplication extends MyDemoApplication {
	private static final String TAG = "JPush";
	private static UIApplication mInstance = null;
	/**
	 * Returns the same object as getUIApplication, typed as the parent class.
	 */
	public static ActivityManager getInstance() {
		return getUIApplication();
	}

	@Override
	public void onCreate() {
		 Log.d(TAG, "[ExampleApplication] onCreate");
		// The parent's init runs inside this call, before mInstance is set.
		super.onCreate();
		// Set before anything else. UIBaseActivity.onCreate reads it through getUIApplication to
		// register each activity.
		mInstance = this;
		 JPushInterface.setDebugMode(false); 	
		 JPushInterface.init(this);
		 Contant.display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		 Contant.AppDir = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath(),
					"house2014/");
			// mkdir makes a single level, so each parent folder is created before its children; if
			// a parent cannot be made, its children fail too.
			if (!Contant.AppDir.exists()) {
				Contant.AppDir.mkdir();
			}

			Contant.Cache = new File(Contant.AppDir, "/cache/");
			if (!Contant.Cache.exists()) {
				Contant.Cache.mkdir();
			}
			Contant.FileVoice = new File(Contant.Cache, "/voice/");
			if (!Contant.FileVoice.exists()) {
				Contant.FileVoice.mkdir();
			}

			Contant.FilePick = new File(Contant.Cache, "/pick/");
			if (!Contant.FilePick.exists()) {
				Contant.FilePick.mkdir();
			}

			Contant.FilePic = new File(Contant.Cache, "/pic/");
			if (!Contant.FilePic.exists()) {
				Contant.FilePic.mkdir();
			}
			
			Contant.FileVideo = new File(Contant.Cache, "/video/");
			if (!Contant.FileVideo.exists()) {
				Contant.FileVideo.mkdir();
			}
	}

	public void initEngineManager(Context context) {

	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static UIApplication getUIApplication() {
		return mInstance;
	}
}
