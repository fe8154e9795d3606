// Stand-in replacement for the com.olive.tools library's android.DeviceUtility, written from this
// app's calls (the user-agent header of HttpHelper's requests).
package com.olive.tools.android;

import android.os.Build;

public class DeviceUtility {

	/** The runtime's http.agent, or one made from the system version and the device model. */
	public String getCurrentUserAgent() {
		String agent = System.getProperty("http.agent");
		if (agent == null || agent.length() == 0) {
			agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
					+ " Build/" + Build.ID + ")";
		}
		return agent;
	}
}
