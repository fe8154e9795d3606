// Stand-in replacement for the com.olive.tools library's android.JSONSharedPreferences, written from
// this app's calls (the signed-in user's info kept as JSON text in a preference file).
package com.olive.tools.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSharedPreferences {

	public static void saveJSONObject(Context ctx, String file, String key, JSONObject object) {
		SharePreferenceHelper.setSharepreferenceString(ctx, file, key, object.toString());
	}

	/** The stored object, or null when nothing is stored under the key. */
	public static JSONObject loadJSONObject(Context ctx, String file, String key) throws JSONException {
		String text = SharePreferenceHelper.getSharepreferenceString(ctx, file, key, null);
		return text == null ? null : new JSONObject(text);
	}

	public static void remove(Context ctx, String file, String key) {
		SharePreferenceHelper.remove(ctx, file, key);
	}
}
