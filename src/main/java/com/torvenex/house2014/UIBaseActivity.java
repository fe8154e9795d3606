/*
 * Base for the app's activities. Each one registers itself with the application when created and
 * gets helpers for switching fragments, alert dialogs, toasts, a network check and Umeng page
 * tracking. All fragment helpers go through one changeFragment overload, which replaces the
 * container's content with fade animations by default. Init calls stay off the back stack and
 * later calls go on it; backFragment and fragmentStackEmpty work on that stack.
 */
package com.torvenex.house2014;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.olive.commonframework.util.ActivityManager;
import com.olive.tools.HttpUtility;
import com.umeng.analytics.MobclickAgent;
import com.torvenex.house2014.ui.MyProgressDialog;

public class UIBaseActivity extends FragmentActivity {

	protected Context mContext, mAppContext;
	protected FragmentManager fragmentMgr;
	protected boolean isNewIntent = false;
	protected MyProgressDialog dialog;
	protected ImageView mImageBack = null;
	protected ImageView mImageHome = null;
	protected TextView mTop_main_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on UIApplication.onCreate having set its instance; otherwise this call throws
		// NullPointerException.
		UIApplication.getUIApplication().add(this);
		mContext = this;
		mAppContext = getApplicationContext();
		// Set on creation and on every new intent, and nothing here sets it back to false.
		isNewIntent = true;
		fragmentMgr = getSupportFragmentManager();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then return this intent rather than the one that first started the
		// activity.
		setIntent(intent);
		isNewIntent = true;
	}

	public void exit() {
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("是否退出"+"\""+ getResources().getString(R.string.app_name)+"\"?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								ActivityManager.getInstance().exit();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public void initFragment(Fragment fragment, int containerid) {
		changeFragment(fragment, containerid, true);
	}

	// 根据fragment id 加载碎片 fragment 要加载的实例，id Replace(id，fragment) id 确定唯一碎片
	public void changeFragment(Fragment fragment, int containerId,boolean init) {
		changeFragment(fragment,containerId,init,android.R.anim.fade_in,android.R.anim.fade_out);
	}

	
	public void changeFragment(Fragment fragment, int containerId,
			boolean init, int fadeInAnimId, int fadeOutAnimId) {
		FragmentTransaction ft = fragmentMgr.beginTransaction();
		ft.setCustomAnimations(fadeInAnimId, fadeOutAnimId);
		// The fragment's own tag is reused as the transaction tag.
		ft.replace(containerId, fragment, fragment.getTag());
		// Without a back stack entry, the back key does not return to the previous fragment and
		// backFragment has nothing to pop for this change.
		if (!init)
			ft.addToBackStack(null);
		// commit is applied later on the main thread, and it throws IllegalStateException if
		// called after the activity has saved its state.
		ft.commit();
	}

	public void backFragment() {
		fragmentMgr.popBackStack();
	}

	public boolean fragmentStackEmpty() {
		return fragmentMgr.getBackStackEntryCount() == 0;
	}

	public void showAlertDialog(String msg, String okMsg, String cancelMsg,
			DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(msg)
				.setNegativeButton(cancelMsg, cancelClick)
				.setPositiveButton(okMsg, okClick).create().show();
	}

	protected void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int msgid) {
		Toast.makeText(mContext, msgid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both R.id.simple_fragment shortcuts need that container in the current layout.
	 */
	public void changeFragment(Fragment f) {
		changeFragment(f, R.id.simple_fragment, false);
	}

	public void initFragment(Fragment f) {
		changeFragment(f, R.id.simple_fragment, true);
	}
	public boolean checkNetwork(){
		return HttpUtility.isNetwork(mAppContext);
	}
	public void gotoActivity(Class cls) {
		Intent intent = new Intent(mContext, cls);
		startActivity(intent);
	}

	protected void onResume() {
		super.onResume();
		// The runtime class name is used as the page name, so each subclass is tracked as its own
		// page, and onPause closes that same page.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(mContext);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(mContext);
	}
}
