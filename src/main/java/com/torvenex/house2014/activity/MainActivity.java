/*
 * Hosts a four-page ViewPager of fragments, with four image buttons and a shared header whose
 * title and buttons follow the current page. Page changes go through onPageSelected, which calls
 * pageSelected to swap tab icons and resetHeadView to update the header; resetHeadView also runs
 * on every resume. onCreate starts two background tasks whose results nothing else waits on.
 * UpdateTask sends the app version and may start UpdateManager. LaunchLogoTask downloads a launch
 * image into the cache and records its path and time in the "appinfo" preferences.
 */
package com.torvenex.house2014.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.olive.tools.CommonUtility;
import com.olive.tools.FileUtility;
import com.olive.tools.HttpUtility;
import com.olive.tools.android.CommonHelper;
import com.olive.tools.android.SharePreferenceHelper;
import com.olive.tools.android.StorageUtils;
import com.torvenex.house2014.R;
import com.torvenex.house2014.UIBaseActivity;
import com.torvenex.house2014.activity.more.MessageListActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.adapter.PagerViewAdapter;
import com.torvenex.house2014.capture.CaptureActivity;
import com.torvenex.house2014.contant.Contant;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UpdateManager;
import com.torvenex.house2014.utils.UserHelpter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class MainActivity extends UIBaseActivity implements View.OnClickListener {

	public TextView textTitle;
	public ImageView headleft;
	public TextView headright;
	private ViewPager viewPager; // 四个Tab对应的内容Viewer
	private ArrayList<Fragment> pageViews;
	private ImageView button1; // 四个Button
	private ImageView button2;
	private ImageView button3;
	private ImageView button4;
	private List<ImageView> buttons;
	protected MyProgressDialog dialog;
	LocalActivityManager localActivityManager;

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initHead("首页");
		// Contant.currentPage is a static value other code can read. It is 0 while this activity
		// exists and -1 after onDestroy, and page switches here never change it.
		Contant.currentPage = 0;
		headright.setOnClickListener(this);
		headleft.setOnClickListener(this);
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchResume();
		// pageViews must exist before the adapter below receives it. Its positions 0 to 3 are the
		// indexes that pageSelected, onClick and resetHeadView switch on.
		initPageView();

		// initView needs the header fields that initHead filled, and registers headleft and
		// headright as click targets a second time.
		initView();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerViewAdapter(fragmentMgr, pageViews));
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				pageSelected(arg0);
				resetHeadView();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		PackageInfo packInfo = CommonHelper.getPackageInfo(mContext);
		// The version check sends the id from getMidNotSecret plus versionName and versionCode as
		// strings; for example, versionCode 12 is sent as "12".
		new UpdateTask(mContext).execute(
				CommonHelper.getMidNotSecret(mContext), packInfo.versionName,
				packInfo.versionCode + "");

		// The time of the last launch-image download, which LaunchLogoTask saves, becomes a
		// yyyy-MM-dd date for the server. A stored value of zero or less sends "1970-01-01".
		// Screen size is sent as width x height, e.g. "1080x1920".
		long time = SharePreferenceHelper.getSharepreferenceLong(mContext,
				"appinfo", "time");
		String timeStr;
		if (time > 0) {
			timeStr = CommonUtility.getDTTimeString(time, "yyyy-MM-dd");
		} else {
			timeStr = "1970-01-01";
		}
		Rect rect = CommonHelper.getScreenRealSize(mContext);
		new LaunchLogoTask(mContext).execute(timeStr, "android", rect.width()
				+ "x" + rect.height());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Contant.currentPage = -1;
	}

	@Override
	public void onBackPressed() {
		// Back calls the base class's exit() and skips super, so the default finish does not run.
		exit();
	}

	/**
	 * Looks up the three header views by id again on each call and sets the title. resetHeadView
	 * calls it on every page change.
	 */
	public void initHead(String title) {
		textTitle = (TextView) findViewById(R.id.head_title);
		headleft = (ImageView) findViewById(R.id.head_left);
		headright = (TextView) findViewById(R.id.head_right);
		textTitle.setText(title);
	}

	private void initView() {
		button1 = (ImageView) findViewById(R.id.button1);
		button2 = (ImageView) findViewById(R.id.button2);
		button3 = (ImageView) findViewById(R.id.button3);
		button4 = (ImageView) findViewById(R.id.button4);

		setOnClick(headleft, headright, button1, button2, button3, button4);
		buttons = new ArrayList<ImageView>();
		buttons.add(button1);
		buttons.add(button2);
		buttons.add(button3);
		buttons.add(button4);

	}

	protected void setOnClick(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	private void initPageView() {
		pageViews = new ArrayList<Fragment>();
		pageViews.add(Fragment.instantiate(mContext,
				"com.torvenex.house2014.fragment.MainFragment"));

		pageViews.add(Fragment.instantiate(mContext,
				"com.torvenex.house2014.fragment.OrderFragment"));

		pageViews.add(Fragment.instantiate(mContext,
				"com.torvenex.house2014.fragment.PersonalFragment"));

		pageViews.add(Fragment.instantiate(mContext,
				"com.torvenex.house2014.fragment.MoreFragment"));
	}

	/**
	 * The button at the given position gets its _selected drawable and the other three get their
	 * _normal one. A position outside 0 to 3 changes nothing.
	 */
	private void pageSelected(int position) {
		switch (position) {
		case 0:
			button1.setImageResource(R.drawable.btn01_selected);
			button2.setImageResource(R.drawable.btn02_normal);
			button3.setImageResource(R.drawable.btn03_normal);
			button4.setImageResource(R.drawable.btn04_normal);
			break;
		case 1:
			button2.setImageResource(R.drawable.btn02_selected);
			button1.setImageResource(R.drawable.btn01_normal);
			button3.setImageResource(R.drawable.btn03_normal);
			button4.setImageResource(R.drawable.btn04_normal);
			break;
		case 2:
			button3.setImageResource(R.drawable.btn03_selected);
			button2.setImageResource(R.drawable.btn02_normal);
			button1.setImageResource(R.drawable.btn01_normal);
			button4.setImageResource(R.drawable.btn04_normal);
			break;
		case 3:
			button4.setImageResource(R.drawable.btn04_selected);
			button2.setImageResource(R.drawable.btn02_normal);
			button3.setImageResource(R.drawable.btn03_normal);
			button1.setImageResource(R.drawable.btn01_normal);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.head_left:
			Intent intent = new Intent();
			intent.setClass(this, MessageListActivity.class);
			startActivity(intent);
			break;
		case R.id.head_right:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.button1:
			// setCurrentItem fires onPageSelected, and with it the header reset, only through the
			// listener when the page changes. pageSelected is also called directly here for the
			// icons.
			viewPager.setCurrentItem(0);
			pageSelected(0);
			break;
		case R.id.button2:
			viewPager.setCurrentItem(1);
			pageSelected(1);
			break;
		case R.id.button3:
			// The third tab needs user info. Without it, the login screen opens and the pager
			// stays on its current page.
			JSONObject userInfo = UserHelpter.getUserInfo();
			if (userInfo == null) {
				Intent mintent = new Intent();
				mintent.setClass(mContext, LoginActivity.class);
				startActivity(mintent);
				break;
			}
			viewPager.setCurrentItem(2);
			pageSelected(2);
			break;
		case R.id.button4:
			viewPager.setCurrentItem(3);
			pageSelected(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds the header from the current page each time the activity returns to the front.
		super.onResume();
		localActivityManager.dispatchResume();
		resetHeadView();
	}

	/**
	 * Only page 0 shows the two header buttons; the other pages hide both. Nothing happens while
	 * viewPager is still null.
	 */
	private void resetHeadView() {
		if (viewPager != null) {
			switch (viewPager.getCurrentItem()) {
			case 0:
				initHead("首页");
				headleft.setVisibility(View.VISIBLE);
				headright.setVisibility(View.VISIBLE);
				break;
			case 1:
				initHead("订单");
				headleft.setVisibility(View.GONE);
				headright.setVisibility(View.GONE);
				break;
			case 2:
				initHead("个人中心");
				headleft.setVisibility(View.GONE);
				headright.setVisibility(View.GONE);
				break;
			case 3:
				initHead("更多");
				headleft.setVisibility(View.GONE);
				headright.setVisibility(View.GONE);
				break;
			}
		}
	}

	private class UpdateTask extends AsyncTask<String, Void, JSONObject> {

		private Activity context;

		public UpdateTask(Context ctx) {
			context = (Activity) ctx;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null reply is ignored. Any reply whose code is not "N0001" has its url and intro
			// passed to UpdateManager.checkUpdateInfo.
			if (result != null && !"N0001".equals(result.optString("code"))) {
				UpdateManager mUpdateManager = new UpdateManager(mContext,
						result.optString("url"), result.optString("intro"));
				mUpdateManager.checkUpdateInfo();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject resultObj = HttpHelper.getCheckVersion(params[0],
					params[1], params[2]);
			if (resultObj == null) {
				return null;
			}
			return resultObj;
		}

	}

	/**
	 * This task is run only for its side effects. doInBackground always returns null, so
	 * onPostExecute has nothing to use.
	 */
	private class LaunchLogoTask extends AsyncTask<String, Void, JSONObject> {

		private Activity context;

		public LaunchLogoTask(Context ctx) {
			context = (Activity) ctx;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resultObj = HttpHelper.getLaunchLogo(params[0],
					params[1], params[2]);

			if (resultObj != null) {
				String image = resultObj.optString("image");
				// Only a non-empty image value that HttpUtility accepts as a URL is downloaded.
				// Any other value leaves the cached file and the preferences as they were.
				if (null != image && image.length() > 0) {
					String cacheFileName = StorageUtils
							.getCacheDirectory(mContext).getAbsolutePath()
							+ "/img.pic";
					if (HttpUtility.isUrl(image)) {
						try {
							InputStream is = HttpUtility
									.httpGetInputStream(image);
							if (is != null && cacheFileName != null) {
								try {
									// The old image at the fixed path img.pic is deleted first, so
									// the cache keeps one launch image.
									FileUtility.deleteFile(cacheFileName);
									FileUtility.writeFile(is, cacheFileName);
									// Time and path are saved only after writeFile returns. If the
									// write throws an IOException, the stored time stays the same
									// and the next launch sends the older date again.
									SharePreferenceHelper
											.setSharepreferenceLong(mContext,
													"appinfo", "time",
													System.currentTimeMillis());
									SharePreferenceHelper
											.setSharepreferenceString(mContext,
													"appinfo", "image",
													cacheFileName);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}
	}
}
