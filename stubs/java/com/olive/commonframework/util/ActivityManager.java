// Replaces com.olive.commonframework.util.ActivityManager (outside library that can't be had):
// own code written from the app's callers (UIApplication, MyDemoApplication, UIBaseActivity).
package com.olive.commonframework.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base class that keeps the app's open screens so exit() can close them all.
 */
public class ActivityManager extends Application {
	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	/** The running application, set in onCreate. */
	public static ActivityManager getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** Registers a screen. */
	public void add(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every registered screen that is still open. */
	public void exit() {
		for (Activity a : activities) {
			if (!a.isFinishing() && !a.isDestroyed())
				a.finish();
		}
		activities.clear();
	}
}
