// Stand-in replacement for the com.olive.tools library's android.SharePreferenceHelper, written from
// this app's calls (values kept in named preference files such as "appinfo", "userinfo", "myset").
package com.olive.tools.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceHelper {

	private static SharedPreferences prefs(Context ctx, String file) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getSharepreferenceString(Context ctx, String file, String key, String def) {
		return prefs(ctx, file).getString(key, def);
	}

	public static void setSharepreferenceString(Context ctx, String file, String key, String value) {
		prefs(ctx, file).edit().putString(key, value).commit();
	}

	public static boolean getSharepreferenceBoolean(Context ctx, String file, String key, boolean def) {
		return prefs(ctx, file).getBoolean(key, def);
	}

	public static void setSharepreferenceBoolean(Context ctx, String file, String key, boolean value) {
		prefs(ctx, file).edit().putBoolean(key, value).commit();
	}

	/** 0 when nothing is stored. */
	public static long getSharepreferenceLong(Context ctx, String file, String key) {
		return prefs(ctx, file).getLong(key, 0);
	}

	public static void setSharepreferenceLong(Context ctx, String file, String key, long value) {
		prefs(ctx, file).edit().putLong(key, value).commit();
	}

	public static void remove(Context ctx, String file, String key) {
		prefs(ctx, file).edit().remove(key).commit();
	}
}
