package com.torvenex.house2014.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvenex.house2014.R;

/**
 * Loading dialog with a title and a message. The views are looked up in onCreate, which runs on
 * first show, so setText and setTitle take effect only after show().
 */
public class MyProgressDialog extends Dialog {
	private Context context;
	private TextView titleTextView;
	private TextView contentTextView;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(context).inflate(R.layout.my_progress_dialog, null);
		titleTextView = (TextView) v.findViewById(R.id.titleTextView);
		contentTextView = (TextView) v.findViewById(R.id.contentTextView);
		setContentView(v);
		setCancelable(false);
	}

	public void setText(String text) {
		if (contentTextView != null) {
			contentTextView.setText(text);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}
}
