// Stand-in replacement for the com.olive.tools library's FileUtility, written from this app's calls
// (launch picture cache, base.db copy, picture folder).
package com.olive.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static boolean makeDirs(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Writes the whole stream to the file (parent folders made), closing both. */
	public static void writeFile(InputStream in, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/** Copies an asset to the path, making its parent folders; false when it fails. */
	public static boolean copyFileForAssets(Context ctx, String assetName, String path) {
		try {
			writeFile(ctx.getAssets().open(assetName), path);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
