package com.torvenex.house2014.utils;

import java.util.regex.Pattern;

public class GeoUtil {
	/** The push service takes letters, digits, _!@#$&*+=.| and Chinese characters. */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	/**
	 * True when s is a non-empty push tag or alias made only of the allowed characters.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}
}
