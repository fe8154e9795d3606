// Stand-in replacement for the com.olive.tools library's StringUtility, written from this app's calls
// (house numbers shown as "{0}-{1}-{2}").
package com.olive.tools;

public class StringUtility {

	/** Puts args[i] in place of each "{i}" of the pattern. */
	public static String format(String pattern, Object... args) {
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
