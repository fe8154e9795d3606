/*
 * Base activity on top of UIBaseActivity that adds a shared title bar, click wiring, toasts,
 * progress-dialog helpers, a storage-path probe and JSON list parsing. Subclasses call initHead
 * after setting their layout, then setLeftCanBack if needed, and pass clickable views to
 * setOnClick so their clicks reach an overridden onClick. onCreate also stores the phone's device
 * ID in imei for subclasses.
 */
package com.torvenex.house2014;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.olive.tools.android.MyLog;
import com.torvenex.house2014.ui.MyProgressDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBaseActivity extends UIBaseActivity implements View.OnClickListener {
	protected ImageView headleft;
	protected TextView headright;
	protected TextView textTitle;
	protected String imei = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.LOG = true;
		super.onCreate(savedInstanceState);
		getParent();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
	}

	protected void findViews() {
	}

	protected void initHead(String title) {
		// Any of these three views may be missing from a layout; only the title is null-checked
		// here, and setLeftCanBack checks headleft, so that call must come after this one.
		textTitle = (TextView) findViewById(R.id.head_title);
		headleft = (ImageView) findViewById(R.id.head_left);
		headright = (TextView) findViewById(R.id.head_right);
		if (textTitle != null)
			textTitle.setText(title);
	}

	protected void setLeftCanBack() {
		if (headleft != null) {
			headleft.setImageDrawable(getResources()
					.getDrawable(R.drawable.back));
			headleft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Every view gets this activity as listener, but onClick here is empty until a subclass
	 * overrides it; a null entry throws NullPointerException.
	 */
	protected void setOnClick(View... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * Overrides the parent's version and uses the application context instead of the activity.
	 */
	protected void showToast(String title) {
		Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT)
				.show();
	}

	protected void showToast(String title, int showTime) {
		Toast.makeText(getApplicationContext(), title, showTime).show();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public static void load(ProgressDialog mProgressDialog) {
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置圆形进度条
		mProgressDialog.setMessage("Loading-------");
		mProgressDialog.setIndeterminate(true);// 设置进度条是否为不明确
		mProgressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		// Only this overload dismisses a dialog that is already showing before showing it again.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
	}

	public static void load(ProgressDialog mProgressDialog, String message) {

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置圆形进度条
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);// 设置进度条是否为不明确
		mProgressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		mProgressDialog.show();
	}

	public void load(final MyProgressDialog dialog, final String text,
			final String title) {
		dialog.show();
		dialog.setText(text);
		dialog.setTitle(title);
	}

	public static String getSDcard() {
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		System.out.println("sd-->" + sd);
		File destDir = new File(sd, "team");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		if (!destDir.exists()) {
			// If the folder still does not exist, every '0' in the path becomes '1', so
			// /storage/emulated/0 turns into /storage/emulated/1, and creation is tried there
			// once.
			if (sd.contains("0")) {
				sd = sd.replaceAll("0", "1");
				destDir = new File(sd, "team");
				destDir.mkdirs();
			}
		}
		if (!destDir.exists()) {
			sd = "";
		}
		// Returns the storage root, not the team folder, or an empty string when neither attempt
		// produced the folder.
		return sd;
	}

	protected List<Map<String, Object>> jsonOpt(String result, String key) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
		// Each element is read as Map<String,String>, so values come back as String, with numbers
		// and booleans turned into text.
		Gson g = new Gson();
		JSONArray jsonArray = jsonObject.optJSONArray(key);
		// Text that is no object, or holds no array under key, gives an empty list.
		List<Map<String, Object>> mlist = g.fromJson(jsonArray == null ? "[]" : jsonArray.toString(),
				new TypeToken<List<Map<String, String>>>() {
				}.getType());
		return mlist;
	}
}
