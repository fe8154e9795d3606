// Stand-in replacement for the com.olive.tools library's android.imageloader.ImageLoader, written
// from this app's calls (gallery pictures, goods pictures, avatars loaded by URL).
package com.olive.tools.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.olive.commonframework.util.ActivityManager;
import com.olive.tools.FileUtility;
import com.olive.tools.HttpUtility;
import com.olive.tools.ImageUtility;
import com.olive.tools.android.AsyncLoader;
import com.olive.tools.android.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static ImageLoader instance;

	private final LruCache<String, Drawable> memory = new LruCache<String, Drawable>(40);
	// one worker: Robolectric's native graphics aborts when a run's first decodes come from several threads at once
	private final ExecutorService pool = Executors.newSingleThreadExecutor();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public Drawable loadData(String url, AsyncLoader.LoadDataCallback<Drawable> callback) {
		return loadData(url, callback, 0, 0);
	}

	/**
	 * Returns the picture at once when it is in memory. Otherwise returns null and, on a
	 * background thread, takes it from the disk cache or downloads it there, decodes it (to fit
	 * width x height when both are above 0) and calls back on the main thread.
	 */
	public Drawable loadData(final String url, final AsyncLoader.LoadDataCallback<Drawable> callback,
			final int width, final int height) {
		Drawable cached = memory.get(url);
		if (cached != null) {
			return cached;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = load(url, width, height);
				if (drawable != null) {
					memory.put(url, drawable);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.dataLoaded(url, drawable);
					}
				});
			}
		});
		return null;
	}

	private Drawable load(String url, int width, int height) {
		// asked without a Context, it caches in the running application's folder
		Context app = ActivityManager.getInstance();
		File dir = new File(StorageUtils.getCacheDirectory(app), "images");
		FileUtility.makeDirs(dir.getAbsolutePath());
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				InputStream in = HttpUtility.httpGetInputStream(url);
				if (in == null) {
					return null;
				}
				File part = new File(dir, file.getName() + ".part");
				FileUtility.writeFile(in, part.getAbsolutePath());
				part.renameTo(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bmp = width > 0 && height > 0
				? ImageUtility.getBitmapFromPath(file.getAbsolutePath(), width, height)
				: BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bmp == null) {
			file.delete();
			return null;
		}
		return new BitmapDrawable(app.getResources(), bmp);
	}
}
