/*
 * Launch screen that either shows a swipeable guide or waits briefly and then opens MainActivity.
 * A boolean stored under appinfo/first is read and then set to true, so isFirst is false only on
 * the first run. That run gets the guide pages, the page dots and a closing guide layout. Later
 * runs show one page and start launchRun, which sleeps two seconds on a worker thread and then
 * messages handler. It also registers push tags built from CommonHelper.getMidNotSecret with JPush
 * and retries through gotResult.
 */
package com.torvenex.house2014;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.olive.tools.ImageUtility;
import com.olive.tools.android.CommonHelper;
import com.olive.tools.android.MyLog;
import com.olive.tools.android.SharePreferenceHelper;
import com.umeng.analytics.MobclickAgent;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.adapter.ViewPagerAdapter;
import com.torvenex.house2014.contant.Contant;
import com.torvenex.house2014.utils.GeoUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SplashActivity extends UIBaseActivity implements ViewPager.OnPageChangeListener,
		TagAliasCallback {

	private ViewPagerAdapter adapter;
	private ViewPager pager;
	private List<View> views;

	private int imageViewResourceId[] = { R.drawable.show1,
			R.drawable.welcome1, R.drawable.welcome3 };

	private ImageView[] point;
	private int currentId = 0;

	private boolean isFirst = false;
	boolean canGo = false;

	/**
	 * Sleeps on its own thread so the UI stays responsive, and the handler then does the switch on
	 * the main thread.
	 */
	private Runnable launchRun = new Runnable() {

		@Override
		public void run() {
			SystemClock.sleep(2000);
			handler.sendEmptyMessage(1);
		}
	};
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Any message opens
	 * MainActivity and closes this screen, unless it is already closing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Left with the back key during the wait: the app stays closed.
			if (isFinishing()) {
				return;
			}
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.LOG = Contant.debug;
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// The flag is read before the write below, so the very first run still sees the default
		// false.
		isFirst = SharePreferenceHelper.getSharepreferenceBoolean(mContext,
				"appinfo", "first", false);
		SharePreferenceHelper.setSharepreferenceBoolean(mContext, "appinfo",
				"first", true);
		initView();
		setTag();
		setPoint(!isFirst);
        if(isFirst){
        	new Thread(launchRun).start();
        }
	}
	/**
	 * Counts failed tag registrations and is never reset, so after three failures in the process's
	 * lifetime no more retries are made.
	 */
	int count=0;
	
	private void setTag (){
		String tag = CommonHelper.getMidNotSecret(mContext);
        if(!TextUtils.isEmpty(tag)){
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItem : sArray) {
			// One invalid item abandons the whole registration, so no callback arrives and no
			// retry happens.
			if (!GeoUtil.isValidTagAndAlias(sTagItem)) {
				return;
			}
			tagSet.add(sTagItem);
		}
		// The alias is passed as null; the LinkedHashSet drops duplicate items and keeps them in
		// order.
		JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet,this);
        }
        else
        {
        	Toast.makeText(mContext, "设置tag失败", Toast.LENGTH_SHORT).show();
        }
        
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch that reaches the activity itself as handled.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.vp);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		views = new ArrayList<View>();
		// Worked counts: on the first run without a saved image the pages are show1, welcome1 and
		// the last_guide layout. Later runs get only show1, or only the saved image when one
		// exists, because that image takes the place of index 0.
		int len = 2;
		if (!isFirst)
			len = imageViewResourceId.length;
		String imageUrl = SharePreferenceHelper.getSharepreferenceString(
				mContext, "appinfo", "image", "");
		// The saved image is decoded at screen size and goes in as the first page.
		if (imageUrl.length() > 0) {
			ImageView imageView = new ImageView(mContext);
			Rect rect = CommonHelper.getScreenSize(mContext);
			imageView.setImageBitmap(ImageUtility.getBitmapFromPath(imageUrl,
					rect.width(), rect.height()));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(imageView);
		}

		for (int i = 0; i < len - 1; i++) {
			if (!(imageUrl.length() > 0 && i == 0)) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(imageViewResourceId[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				views.add(imageView);
			}
		}

		if (!isFirst) {
			View view = inflater.inflate(R.layout.last_guide, null);
			views.add(view);

		}

		adapter = new ViewPagerAdapter(views, this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

	}

	private void setPoint(boolean istrue) {
		// The dots are the layout's own children, so their number comes from the layout and not
		// from the page count; the dot at currentId is highlighted.
		LinearLayout ll = (LinearLayout) findViewById(R.id.viewpager_ll);
		if (istrue) {
			ll.setVisibility(View.VISIBLE);
			point = new ImageView[ll.getChildCount()];

			for (int i = 0; i < ll.getChildCount(); i++) {
				if (currentId == i) {
					point[i] = (ImageView) ll.getChildAt(i);
					point[i].setImageResource(R.drawable.red10);
				} else {
					point[i] = (ImageView) ll.getChildAt(i);
					point[i].setImageResource(R.drawable.point);
				}

			}
		} else {
			ll.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		currentId = arg0;
		// The dots are hidden on the last page.
		if (currentId == views.size() - 1)
			setPoint(false);
		else
			setPoint(true);
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		String logs ;
		System.out.println("进来了gotresult");
		// Code 0 is success. Any other code counts as a failure, and setTag runs again until the
		// third failure, which shows a toast instead, so at most three attempts are made.
		switch (code) {
		case 0:
			logs = "Set tag and alias success, alias = " + alias + "; tags = "+ tags;
			System.out.println(logs);
			break;

		default:
			logs = "Failed with errorCode = " + code + " alias = " + alias
					+ "; tags = " + tags;
			System.out.println(logs);
			count++;
	
			if(count>=3){
				showToast("设置tag失败，稍后请重新登陆尝试");
			}
			else
			{
				setTag();
			}
			break;
		}
	}
}
