package com.torvenex.house2014.contant;

import android.os.Environment;
import android.view.Display;

import java.io.File;

/**
 * App-wide values. The folders and display are set by UIApplication.onCreate, versionModel by
 * MyDemoApplication.init.
 */
public class Contant {
	public static boolean debug = false;
	/** The installed version name. */
	public static String versionModel = "";
	public static File AppDir;
	public static File Cache;
	public static File FileVoice;
	public static File FilePick;
	public static File FilePic;
	public static File FileVideo;
	/** The app folder on external storage; pictures are cached under it and updates saved in it. */
	public static String AppPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/house2014";
	/** 0 while MainActivity exists, -1 otherwise. */
	public static int currentPage = -1;
	/** Size that picked and taken photos are scaled to. */
	public static int PhotoWidth = 480;
	public static int PhotoHeight = 800;
	/** The screen, read by MyProgressBar. */
	public static Display display;
}
