/*
 * Modal progress dialog built from my_progress_bar with a title, a content line and a progress
 * bar. Callers set the bar's maximum, progress and visibility. The views are found in onCreate, so
 * every setter needs the dialog to have been created first.
 */
package com.torvenex.house2014.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenex.house2014.R;
import com.torvenex.house2014.contant.Contant;

public class MyProgressBar extends Dialog {
	private Context context;
	private TextView titleTextView;
	private TextView contentTextView;
	private ProgressBar progressBar;

	public MyProgressBar(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(context).inflate(R.layout.my_progress_bar, null);
		titleTextView = (TextView) v.findViewById(R.id.title);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		contentTextView = (TextView) v.findViewById(R.id.contentTextView);

		// The width comes from the shared Contant.display, which must already be set, and the
		// title gets 80% of it; for example, 1080 gives 864.
		int width = Contant.display.getWidth();

		titleTextView.setWidth((int) (width * 0.8));
		setContentView(v);
		// The dialog starts non-cancelable, and setDialogCancleable can change that later.
		setCancelable(false);
	}

	public void setDialogCancleable(boolean cancleable) {
		setCancelable(cancleable);
	}

	public void setTitleText(String title) {
		titleTextView.setText(title);
	}

	public void setContentText(String content) {
		contentTextView.setText(content);
	}

	public void setProgressBarMax(int max) {
		progressBar.setMax(max);
	}

	public void setProgressBarProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * GONE removes the bar from the layout entirely, so the space it used is freed, unlike
	 * INVISIBLE.
	 */
	public void setProgressBarGone(boolean isGone) {
		if (isGone) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

}
