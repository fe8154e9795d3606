// Stand-in replacement for the com.olive.tools library's android.CommonHelper, written from this
// app's calls (device id for update checks and push tags, package info, screen sizes).
package com.olive.tools.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

public class CommonHelper {

	/**
	 * The device's ANDROID_ID; when it has none, an id made once and kept in preferences. Never
	 * empty; letters and digits only.
	 */
	public static String getMidNotSecret(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = ctx.getSharedPreferences("olive_device", Context.MODE_PRIVATE);
		id = sp.getString("mid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("mid", id).commit();
		}
		return id;
	}

	/** This app's package info; null if the package manager does not know it. */
	public static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The whole display, bars included. */
	public static Rect getScreenRealSize(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(dm);
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	/** The display size the app's resources see. */
	public static Rect getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
}
