/*
 * A popup sheet that offers two payment options: tapping an option row records 0 or 1 and swaps
 * the select and noselect images, while the confirm button calls the caller's listener, which
 * reads the choice through choicebackdata. Releasing a touch above the top of pay_linear_view
 * dismisses the popup.
 */
package com.torvenex.house2014.activity.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torvenex.house2014.R;

public class PayPopView extends PopupWindow implements View.OnClickListener {
	private Activity mcontext;
	/**
	 * Stays 0 until a row is tapped; the images start as set in the layout.
	 */
	private int paytype_choice;
	private View payview;
	private LinearLayout linear_pay_type_web, linear_pay_type_phone;
	private ImageView img_pay_type_web, img_pay_type_phone;
	private Button pay_btn_confirm;

	public PayPopView(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		payview = inflater.inflate(R.layout.view_pay, null);
	
		linear_pay_type_web = (LinearLayout) payview.findViewById(R.id.pay_linear_type_web);
		linear_pay_type_phone = (LinearLayout) payview.findViewById(R.id.pay_linear_type_phone);
		
		img_pay_type_web = (ImageView) payview.findViewById(R.id.pay_img_type_web);
		img_pay_type_phone = (ImageView) payview.findViewById(R.id.pay_img_type_phone);

		
		pay_btn_confirm = (Button) payview.findViewById(R.id.pay_btn_confirm);
	
		// Confirm goes to the caller's listener rather than this class, so the caller decides what
		// confirming does.
		pay_btn_confirm.setOnClickListener(itemsOnClick);
		this.setContentView(payview);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		linear_pay_type_web.setOnClickListener(this);
		linear_pay_type_phone.setOnClickListener(this);
		// event.getY() is relative to payview, so a release above the top of the inner panel (the
		// area around it) dismisses the popup; returning true consumes every touch.
		payview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = payview.findViewById(R.id.pay_linear_view)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pay_linear_type_web:
			paytype_choice = 0;
			img_pay_type_web.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.select));
			img_pay_type_phone.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.noselect));
			break;
		case R.id.pay_linear_type_phone:
			paytype_choice = 1;
			img_pay_type_web.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.noselect));
			img_pay_type_phone.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.select));

			break;
		}
	}

	/**
	 * Returns the last tapped option, or 0 if neither row was tapped.
	 */
	public int choicebackdata() {
		return this.paytype_choice;
	}
}
