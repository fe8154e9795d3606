// Stand-in replacement for the com.olive.tools library's android.StorageUtils, written from this
// app's calls (where the launch picture and loaded images are cached).
package com.olive.tools.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/** The app's cache folder on mounted external storage, else its internal cache folder. */
	public static File getCacheDirectory(Context ctx) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = ctx.getExternalCacheDir();
		}
		if (dir == null) {
			dir = ctx.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
