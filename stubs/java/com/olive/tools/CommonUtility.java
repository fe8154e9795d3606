// Stand-in replacement for the com.olive.tools library's CommonUtility, written from this app's calls
// (dates shown and sent as text).
package com.olive.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtility {

	public static String getDTTimeString(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getDTCurrentTimeString(String pattern) {
		return getDTTimeString(System.currentTimeMillis(), pattern);
	}
}
