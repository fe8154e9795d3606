/*
 * Loads the current user's orders of the given type and posts the result to the handler: code -1
 * with null when the request returns nothing, or code 0 with the "info" array.
 */
package com.torvenex.house2014.thread;

import android.os.Handler;

import com.olive.tools.android.BaseRunnable;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import org.json.JSONObject;

public class OrderListRunnable extends BaseRunnable {
	String type;

	public OrderListRunnable( String type,Handler mHandler) {
		super(mHandler);
		this.type = type;

	}

	@Override
	public void run() {
		String uid = UserHelpter.getUserId();
		JSONObject	obj = HttpHelper.getOrderList(uid,type);
		if (obj == null) {
			sendMessage(-1, null);
		} else {
			sendMessage(0, obj.optJSONArray("info"));
		}

	}

}
