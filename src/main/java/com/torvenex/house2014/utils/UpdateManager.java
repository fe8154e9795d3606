/*
 * Shows an update prompt and, once the user agrees, downloads the package on a background thread
 * and hands it to the system installer. checkUpdateInfo shows the prompt, and its positive button
 * builds the progress dialog and sets apkFile before starting downApkRunnable, so both exist
 * before the thread reports anything. The worker thread never touches views. It posts DOWN_UPDATE
 * with the percentage, then DOWN_OVER or DOWN_FAIL, and mHandler applies these on its own thread
 * by dismissing the dialog and then either starting the installer or showing a toast.
 */
package com.torvenex.house2014.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvenex.house2014.contant.Contant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version: the dialog shows intro; confirming downloads url into Contant.AppPath
 * with a progress dialog and then opens the installer on the file.
 */
public class UpdateManager {
	/**
	 * Message codes the download thread posts to mHandler; they travel in Message.what.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private String apkUrl;
	private String intro;
	private ProgressDialog progressDialog;
	private File apkFile;

	/**
	 * A Handler built with no Looper argument binds to the Looper of the creating thread, so the
	 * UpdateManager must be constructed on a thread that has one, normally the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 holds a percentage from 0 to 100, which matches setMax(100).
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String url, String intro) {
		this.mContext = context;
		this.apkUrl = url;
		this.intro = intro;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage(intro)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("软件版本更新");
		progressDialog.setMessage("正在下载...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable, so the dialog stays until DOWN_OVER or DOWN_FAIL dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Set before the thread starts, because both the download and installApk use this file.
		apkFile = new File(Contant.AppPath, "house2014.apk");
		new Thread(downApkRunnable).start();
	}

	/**
	 * Streams url into apkFile, reporting the percentage done when the length is known.
	 */
	private Runnable downApkRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				// getContentLength gives -1 when the server sends no length; then no progress is
				// posted and the bar stays at zero until the download ends.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Creates the download folder if it is missing, so the FileOutputStream can open.
				apkFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				int read;
				while ((read = is.read(buf)) != -1) {
					fos.write(buf, 0, read);
					count += read;
					if (length > 0) {
						// Multiplying by 100L does the sum in long, so large files don't overflow
						// int; for example, 1,500,000 bytes read of 3,000,000 gives 50.
						mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0)
								.sendToTarget();
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
