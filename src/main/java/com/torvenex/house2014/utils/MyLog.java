package com.torvenex.house2014.utils;

public class MyLog {
	public static boolean DEBUG = false;

	/**
	 * Prints msg to standard output while DEBUG is on.
	 */
	public static void sysout(String msg) {
		if (DEBUG) {
			System.out.println(msg);
		}
	}
}
