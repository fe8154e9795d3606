/*
 * Backs the splash ViewPager with views built in advance. Each page's own view is added to the
 * container when it is shown and removed when it is dropped. The page holding the start button
 * also starts the main screen.
 */
package com.torvenex.house2014.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.MainActivity;

import java.util.List;

/**
 * Pages of the splash screen. A page holding guide_start_app (the last guide page) opens
 * MainActivity from that button and closes the splash.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private Activity activity;

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// Pages without the start button return null here and get no listener; the listener is set
		// again each time the page is re-created.
		View start = view.findViewById(R.id.guide_start_app);
		if (start != null) {
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, MainActivity.class));
					// Finishing the splash means Back from MainActivity does not return to the
					// guide pages.
					activity.finish();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
