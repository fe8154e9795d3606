/*
 * Keeps the current user's id and a JSON profile in one preference store named by User_Info,
 * reached through the application context from UIApplication. The id is a plain string entry. The
 * profile is a JSON object under its own key. deleteUserInfo removes both.
 */
package com.torvenex.house2014.utils;

import com.olive.tools.android.JSONSharedPreferences;
import com.olive.tools.android.SharePreferenceHelper;
import com.torvenex.house2014.UIApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHelpter {

	static final String KEY_UID = "uid";
	/**
	 * This is the key of the profile entry. User_Info has the same text but names the store
	 * itself.
	 */
	static final String KEY_UserInfo = "userinfo";

	static final String User_Info = "userinfo";

	public static String getUserId() {
		// The default argument is an empty string.
		String uid = SharePreferenceHelper.getSharepreferenceString(
				UIApplication.getUIApplication().getApplicationContext(),
				User_Info, KEY_UID, "");
		return uid;
	}

	public static void SaveUserId(String uid) {
		SharePreferenceHelper.setSharepreferenceString(UIApplication
				.getUIApplication().getApplicationContext(), User_Info, KEY_UID, uid);
	}

	public static JSONObject getUserInfo() {
		JSONObject userinfo = null;
		try {
			userinfo = JSONSharedPreferences.loadJSONObject(UIApplication
					.getUIApplication().getApplicationContext(), User_Info,
					KEY_UserInfo);
		} catch (JSONException e) {
			// When loading throws JSONException, the trace is printed and the method returns null.
			e.printStackTrace();
		}

		return userinfo;
	}

	public static void saveUserInfo(JSONObject userinfo) {
		JSONSharedPreferences.saveJSONObject(UIApplication.getUIApplication()
				.getApplicationContext(), User_Info, KEY_UserInfo, userinfo);
	}

	public static void deleteUserInfo() {
		SharePreferenceHelper.remove(UIApplication.getUIApplication()
				.getApplicationContext(), User_Info, KEY_UID);
		JSONSharedPreferences.remove(
				UIApplication.getUIApplication().getApplicationContext(),
				User_Info, KEY_UserInfo);
	}

}
