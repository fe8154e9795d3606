/*
 * Shows a remote image in an ImageView, with a placeholder until the drawable arrives.
 */
package com.torvenex.house2014.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.olive.tools.FileUtility;
import com.olive.tools.android.AsyncLoader;
import com.torvenex.house2014.R;
import com.torvenex.house2014.contant.Contant;

public class ImageLoader {
	private String tempPath = Contant.AppPath + "/pic/";
	public void loadImage(String ImageUrl,final ImageView m_pic) {
		FileUtility.makeDirs(tempPath);
		// findViewWithTag in the callback matches the view itself only while its tag still equals
		// key, so a view re-tagged with a newer URL ignores the stale image.
		m_pic.setTag(ImageUrl);
		Drawable drawable = com.olive.tools.android.imageloader.ImageLoader
				.getInstance().loadData(ImageUrl,
						new AsyncLoader.LoadDataCallback<Drawable>() {
							@Override
							public void dataLoaded(String key, Drawable img) {
								if (img != null
										&& m_pic.findViewWithTag(key) != null) {
									m_pic.setImageDrawable(img);
								}
							}
						});
		// A non-null return is shown at once, and otherwise the loading icon stays until
		// dataLoaded delivers the drawable.
		if (drawable != null) {
			m_pic.setImageDrawable(drawable);
		} else {
			m_pic.setImageResource(R.drawable.loading_icon);
		}

	}
}
