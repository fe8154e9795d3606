/*
 * Modal dialog built from my_dialog_layout with a title, either read-only content text or an input
 * field, and up to two buttons. Views are looked up in onCreate, so showEditeText, getText,
 * setBtnOnClick and setBtnText need the dialog to have been created first. setText and
 * setTitleText simply do nothing before then.
 */
package com.torvenex.house2014.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenex.house2014.R;

public class MyDialog extends Dialog {
	private Button submitBtn;
	private Button cancleBtn;
	private TextView titleTextView;
	private TextView contentView;
	private TextView edit_contentView;
	private Context context;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = LayoutInflater.from(context).inflate(R.layout.my_dialog_layout, null);
		titleTextView = (TextView) v.findViewById(R.id.titleTextView);
		contentView = (TextView) v.findViewById(R.id.contentTextView);
		// The input field is held in a TextView-typed field; getText reads whatever the user typed
		// into it.
		edit_contentView = (EditText) v.findViewById(R.id.edit_contentTextView);
		submitBtn = (Button) v.findViewById(R.id.submitBtn);
		cancleBtn = (Button) v.findViewById(R.id.cancleBtn);
		
		// Width is read from the "deviceDefaultDisplay" preferences, and text views get 80% of it
		// (e.g. 720 gives 576); MyDemoApplication.init stores it at start.
		int width = context.getSharedPreferences("deviceDefaultDisplay", Context.MODE_PRIVATE)
				.getInt("width", 0);

		titleTextView.setWidth((int) (width * 0.8));
		contentView.setWidth((int) (width * 0.8));
		edit_contentView.setWidth((int) (width*0.8));
		setContentView(v);
		// With cancel disabled, the back key cannot close the dialog, so its buttons are the way
		// out.
		setCancelable(false);
	}		
	/**
	 * Swaps the content text for the input field and shows the given string as its hint.
	 */
	public void showEditeText(String string){
		edit_contentView.setHint(string);
		edit_contentView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
	}
	
	/**
	 * Flag 0 shows msg as plain text, and flag 1 renders it as HTML. Any other flag leaves the
	 * content unchanged.
	 */
	public void setText(String msg, int flag) {
		if (contentView != null) {
			switch (flag) {
			case 0:
				contentView.setText(msg);
				break;
			case 1:
				contentView.setText(Html.fromHtml(msg));
				break;

			}
		}
	}
	
	public String getText(){
		return edit_contentView.getText().toString();
	}

	public void setTitleText(String title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	public void setBtnOnClick(View.OnClickListener listenerLeft,
			View.OnClickListener listenerRight) {
		submitBtn.setOnClickListener(listenerLeft);
		// A null right listener gives the cancel button a default that just dismisses the dialog.
		if (listenerRight == null) {
			cancleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			cancleBtn.setOnClickListener(listenerRight);
		}
		
	}

	public void setBtnText(String textLeft,
			String textRight) {
		// A null or empty label hides that button rather than labelling it; for example,
		// setBtnText("OK", null) shows only the submit button.
		if (textLeft != null && !textLeft.equals("")) {
			submitBtn.setText(textLeft);
		} else {
			submitBtn.setVisibility(View.GONE);
		}
		if (textRight != null && !textRight.equals("")) {
			cancleBtn.setText(textRight);
		} else {
			cancleBtn.setVisibility(View.GONE);
		}
	}

}
