// Stand-in replacement for the com.olive.tools library's android.MyLog, written from this app's
// calls (a switch LOG and d(tag, msg)).
package com.olive.tools.android;

import android.util.Log;

public class MyLog {

	public static boolean LOG = false;

	public static void d(String tag, String msg) {
		if (LOG) {
			Log.d(tag, msg);
		}
	}
}
