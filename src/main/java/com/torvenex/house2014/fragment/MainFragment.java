/*
 * Builds the home grid from three parallel arrays, where index i gives the screen, title and icon
 * of one cell. A tap opens that cell's screen when a user is logged in, and the login screen
 * otherwise. The grid is made in code and added into the layout's container.
 */
package com.torvenex.house2014.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.HouseBoardActivity;
import com.torvenex.house2014.activity.HouseRepairActivity;
import com.torvenex.house2014.activity.HouseServiceOrderActivity;
import com.torvenex.house2014.activity.main.MarketActivity;
import com.torvenex.house2014.activity.main.PayActivity;
import com.torvenex.house2014.activity.main.SoldHouseActivity;
import com.torvenex.house2014.activity.main.SoldSecondHouseActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.ui.MyGridView;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tab: a grid with one entry per home screen.
 */
public class MainFragment extends BaseFragment {
	/** The screens, with the title each sets in its head and an icon. */
	static final Class<?>[] SCREENS = { HouseBoardActivity.class, HouseRepairActivity.class,
			HouseServiceOrderActivity.class, PayActivity.class, MarketActivity.class,
			SoldHouseActivity.class, SoldSecondHouseActivity.class };
	/**
	 * These titles and ICONS must stay as long as SCREENS and in the same order, since the loop
	 * indexes all three with the same i.
	 */
	static final String[] TITLES = { "物业公告", "物业报修", "物业服务预定", "物业费缴纳", "新中币商城",
			"二手房源提交", "二手房源提交" };
	static final int[] ICONS = { R.drawable.bulletin, R.drawable.houserepair, R.drawable.destine,
			R.drawable.payment, R.drawable.exchange, R.drawable.flea, R.drawable.submit };

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < SCREENS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("title", TITLES[i]);
			items.add(item);
		}
		MyGridView grid = new MyGridView(getActivity());
		// With 7 entries and 3 columns, the grid shows rows of 3, 3 and 1.
		grid.setNumColumns(3);
		grid.setAdapter(new SimpleAdapter(getActivity(), items, R.layout.frgmt_main_grid_item,
				new String[] { "icon", "title" }, new int[] { R.id.imageView1, R.id.textView1 }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				// The login check is made on every tap, so logging in later takes effect without
				// rebuilding the grid.
				if (UserHelpter.getUserInfo() == null) {
					intent.setClass(getActivity(), LoginActivity.class);
				} else {
					// The tapped position indexes SCREENS directly, so cell order on screen equals
					// array order.
					intent.setClass(getActivity(), SCREENS[position]);
				}
				startActivity(intent);
			}
		});
		((LinearLayout) view.findViewById(R.id.main_linear_gridview)).addView(grid,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
