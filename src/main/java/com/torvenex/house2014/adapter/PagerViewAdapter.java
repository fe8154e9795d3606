/*
 * Feeds MainActivity's ViewPager from a fixed list of fragments, with page n mapping to list entry
 * n.
 */
package com.torvenex.house2014.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The tab pages of MainActivity, one fragment each, in list order.
 */
public class PagerViewAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public PagerViewAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for pages its FragmentManager has not created yet,
		// so each listed fragment is used once and then kept.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
