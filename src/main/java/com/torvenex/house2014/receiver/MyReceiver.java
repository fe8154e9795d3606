/*
 * Handles broadcasts from the JPush SDK. When a notification is opened, it reports the open to
 * JPush and launches SplashActivity with the push extras. When a custom message arrives, it parses
 * the JSON payload, unless the "pushset" preference is off. It then posts a system notification
 * whose tap opens ArticleActivity with the article id, url and flag. The values parsed from the
 * message are kept in instance fields between the parsing and notification steps.
 */
package com.torvenex.house2014.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.olive.tools.android.CommonHelper;
import com.olive.tools.android.SharePreferenceHelper;
import com.torvenex.house2014.R;
import com.torvenex.house2014.SplashActivity;
import com.torvenex.house2014.activity.ArticleActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private NotificationManager notificationManager = null;
	private String imei = null;
	private Context context;
	int flag;
	String url;
	String title;
	String articleid;
	@Override
	public void onReceive(Context context, Intent intent) {
		imei = CommonHelper.getMidNotSecret(context);
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();
		
		String pushContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		System.out.println("接受到的push消息是-------------------->" + pushContent);

		// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, because
		// there is no existing task to start into.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));
			Intent i = new Intent(context, SplashActivity.class);
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
			try {
				System.out.println("接受到的push消息是-------------------->" + pushContent);
				// The "pushset" flag in the "myset" preferences defaults to true, so pushes are
				// shown unless the user has turned them off.
				boolean mstate=SharePreferenceHelper.getSharepreferenceBoolean(
						context, "myset", "pushset", true);
				if(!mstate) return;
				JSONObject jsonObject = null; 
				// A payload that is not valid JSON ends handling here, with no notification.
				try {
					jsonObject = new JSONObject(pushContent);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The opt getters give 0 or an empty string for missing keys rather than throwing,
				// so a partial payload still yields a notification.
				flag = jsonObject.optInt("flag");
				url = jsonObject.optString("url");
				title = jsonObject.optString("title");
				articleid = jsonObject.optString("articleid");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Notification notification = new Notification(R.drawable.icon,title, System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			Intent intent1 = new Intent(context, ArticleActivity.class);
			intent1.putExtra("articleid", articleid);
			// ArticleActivity always receives a "url" extra, an empty string when the payload had
			// none, and "flag" is put in either case.
			if(url != null && url.length() > 0){
				intent1.putExtra("url", url);
				intent1.putExtra("flag", flag);
			}else{
				intent1.putExtra("url", "");
			}
			intent1.putExtra("flag", flag);
			// With a fixed request code of 6 and FLAG_UPDATE_CURRENT, each new message overwrites
			// the extras of the same pending intent. With the fixed notify id 100, each new
			// message also replaces the previous notification instead of stacking.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 6, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
			notificationManager.notify(100, notification);
		}
	}	
}
