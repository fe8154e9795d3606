package com.torvenex.house2014.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.olive.tools.HttpUtility;
import com.olive.tools.android.CommonHelper;

import java.util.Locale;

public class AppUtils {

	/**
	 * The installed version name, e.g. "1.0", or "" when it cannot be read.
	 */
	public static String getSoftInformation(Context context) {
		PackageInfo info = CommonHelper.getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * A byte count given as text becomes a readable size: "512B", "1.5KB", "2.0MB", "1.1GB".
	 */
	public static String formatFileSize(String bytes) {
		long size = Long.parseLong(bytes);
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
	}

	/**
	 * True when there is a connected network.
	 */
	public static boolean isConnect(Context context) {
		return HttpUtility.isNetwork(context);
	}
}
