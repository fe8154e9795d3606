/*
 * Collects the first page of a second-hand house listing and stores it in the static houseinfo map
 * before opening SoldHouseSecondActivity. Tapping the community row starts AddressChooseActivity
 * for a result, and onActivityResult copies the picked community, or building, unit and house
 * number, into fields and labels. The next button runs checkData, then countSelected on both
 * groups, then saveCurrentData. That order matters because the map reads the special and Support
 * strings that countSelected sets. Each checkbox restyles itself on toggle through
 * onCheckedChanged.
 */
package com.torvenex.house2014.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.olive.tools.StringUtility;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoldHouseActivity extends MBaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * The house information struct
	 */
	public static Map<String, String> houseinfo;

	private Button btn_next;
	private CheckBox checkbox_sourcetype1, checkbox_sourcetype2,
			checkbox_sourcetype3, checkbox_supporttype1, checkbox_supporttype2,
			checkbox_supporttype3;
	private EditText edit_sourcetype1, edit_sourcetype2, edit_sourcetype3,
			edit_sourcetype4, edit_sourcetype5;
	private EditText edit_supporttype1, edit_supporttype2, edit_supporttype3,
			edit_supporttype4, edit_supporttype5;
	private EditText edit_Room, edit_Hall, edit_Toilet, edit_Area, edit_Price,
			edit_Floor, edit_Allfloor;
	private LinearLayout linear_Pname;
	private TextView text_pname, text_Ld, text_number;

	/**
	 * Each group holds three checkboxes followed by five free-text fields, and countSelected
	 * depends on that order.
	 */
	private List<View> sourcelist, supportlist;

	/**
	 * Set only from the picker's result; checkData tests the label shown beside it instead.
	 */
	private String Pname;
	private String Ld;
	private String Dy;
	private String Hn;
	/**
	 * Comma-joined selections of the source group, filled by countSelected with flag 0; Support
	 * holds the same for flag 1.
	 */
	private String special;
	private String Support;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldhouse);
		initHead("二手房源提交");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
	}

	@Override
	protected void findViews() {
		super.findViews();
		btn_next = (Button) findViewById(R.id.sold_btn_next);
		checkbox_sourcetype1 = (CheckBox) findViewById(R.id.sold_checkbox_sourcetype1);
		checkbox_sourcetype2 = (CheckBox) findViewById(R.id.sold_checkbox_sourcetype2);
		checkbox_sourcetype3 = (CheckBox) findViewById(R.id.sold_checkbox_sourcetype3);
		checkbox_supporttype1 = (CheckBox) findViewById(R.id.sold_checkbox_supporttype1);
		checkbox_supporttype2 = (CheckBox) findViewById(R.id.sold_checkbox_supporttype2);
		checkbox_supporttype3 = (CheckBox) findViewById(R.id.sold_checkbox_supporttype3);
		edit_sourcetype1 = (EditText) findViewById(R.id.sold_edit_sourcetype1);
		edit_sourcetype2 = (EditText) findViewById(R.id.sold_edit_sourcetype2);
		edit_sourcetype3 = (EditText) findViewById(R.id.sold_edit_sourcetype3);
		edit_sourcetype4 = (EditText) findViewById(R.id.sold_edit_sourcetype4);
		edit_sourcetype5 = (EditText) findViewById(R.id.sold_edit_sourcetype5);
		edit_supporttype1 = (EditText) findViewById(R.id.sold_edit_supporttype1);
		edit_supporttype2 = (EditText) findViewById(R.id.sold_edit_supporttype2);
		edit_supporttype3 = (EditText) findViewById(R.id.sold_edit_supporttype3);
		edit_supporttype4 = (EditText) findViewById(R.id.sold_edit_supporttype4);
		edit_supporttype5 = (EditText) findViewById(R.id.sold_edit_supporttype5);
		edit_supporttype1 = (EditText) findViewById(R.id.sold_edit_supporttype1);
		edit_Room = (EditText) findViewById(R.id.sold_edit_Room);
		edit_Hall = (EditText) findViewById(R.id.sold_edit_Hall);
		edit_Toilet = (EditText) findViewById(R.id.sold_edit_Toilet);
		edit_Area = (EditText) findViewById(R.id.sold_edit_Area);
		edit_Price = (EditText) findViewById(R.id.sold_edit_Price);
		edit_Floor = (EditText) findViewById(R.id.sold_edit_Floor);
		edit_Allfloor = (EditText) findViewById(R.id.sold_edit_Allfloor);
		linear_Pname = (LinearLayout) findViewById(R.id.sold_linear_Pname);
		text_pname = (TextView) findViewById(R.id.sold_text_pname);
		text_Ld = (TextView) findViewById(R.id.sold_text_Ld);
		text_number = (TextView) findViewById(R.id.sold_text_number);
		setOnClick(linear_Pname, btn_next);
		sourcelist = new ArrayList<>();
		supportlist = new ArrayList<>();
		// The three checkboxes must come before the edit texts, since countSelected casts the
		// first three entries to CheckBox and the rest to EditText.
		addViewToList(sourcelist, checkbox_sourcetype1, checkbox_sourcetype2,
				checkbox_sourcetype3, edit_sourcetype1, edit_sourcetype2,
				edit_sourcetype3, edit_sourcetype4, edit_sourcetype5);
		addViewToList(supportlist, checkbox_supporttype1,
				checkbox_supporttype2, checkbox_supporttype3,
				edit_supporttype1, edit_supporttype2, edit_supporttype3,
				edit_supporttype4, edit_supporttype5);
		SetCheckboxsListener(checkbox_sourcetype1, checkbox_sourcetype2,
				checkbox_sourcetype3, checkbox_supporttype1,
				checkbox_supporttype2, checkbox_supporttype3);

	}

	/**
	 * Every view passed in is cast to CheckBox, so only checkboxes may be given here.
	 */
	private void SetCheckboxsListener(View... views) {
		for (View view : views) {
			CheckBox mitemview = (CheckBox) view;
			mitemview.setOnCheckedChangeListener(this);
		}

	}

	private void addViewToList(List<View> mylist, View... views) {
		for (View view : views) {
			mylist.add(view);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		System.out.println("come to onclick");
		// One picker intent serves both rows; the "type" extra is 0 for the community row and 1
		// for the building row, which also sends the shown community name.
		Intent intent = new Intent(mContext, AddressChooseActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.sold_linear_Pname:
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;

		case R.id.sold_linear_Ld:
			bundle.putInt("type", 1);
			bundle.putString("itemName", text_pname.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, 101);
			break;

		case R.id.sold_btn_next:
			// Nothing is saved or opened unless checkData passes; a failure has already shown its
			// toast.
			if (checkData()) {
				countSelected(sourcelist, 0);
				countSelected(supportlist, 1);
				saveCurrentData();
				Intent mintent = new Intent();
				mintent.setClass(SoldHouseActivity.this,
						SoldHouseSecondActivity.class);
				startActivity(mintent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Check all need data whether to be filled.
	 * 
	 * @return To be filled return true.
	 */
	private Boolean checkData() {
		// Fields are tested in a fixed order and only the first empty one is reported, so one tap
		// shows at most one toast; whitespace-only input counts as filled.
		Boolean b = true;
		if (text_pname.getText().toString().equals("")) {
			b = false;
			showToast("请选择小区");
		} else if (edit_Floor.getText().toString().equals("")) {
			b = false;
			showToast("请输入楼层");
		} else if (edit_Allfloor.getText().toString().equals("")) {
			b = false;
			showToast("请输入总楼层");
		} else if (edit_Room.getText().toString().equals("")) {
			b = false;
			showToast("请输入室");
		} else if (edit_Hall.getText().toString().equals("")) {
			b = false;
			showToast("请输入厅");
		} else if (edit_Toilet.getText().toString().equals("")) {
			b = false;
			showToast("请输入卫");
		} else if (edit_Area.getText().toString().equals("")) {
			b = false;
			showToast("请输入面积");
		} else if (edit_Price.getText().toString().equals("")) {
			b = false;
			showToast("请输入总价");
		}
		return b;
	}

	/**
	 * Save the data had been selected by the user
	 * 
	 * @param mylist
	 *            the list had selected data
	 * @param flag
	 *            the data type
	 */
	private void countSelected(List<View> mylist, int flag) {
		String savename = "";
		CheckBox mitemview;
		EditText mitemview1;
		// Unchecked boxes and empty edit texts add nothing, and each kept value is followed by a
		// comma: boxes A and C checked plus one edit text holding X give "A,C,X," before trimming.
		for (int i = 0; i < mylist.size(); i++) {
			if (i < 3) {
				mitemview = (CheckBox) mylist.get(i);
				savename += mitemview.isChecked() ? mitemview.getText()
						.toString() + "," : "";
			} else {
				mitemview1 = (EditText) mylist.get(i);
				savename += mitemview1.getText().toString().equals("") ? ""
						: mitemview1.getText().toString() + ",";
			}
		}
		// Drops the trailing comma, so the example becomes "A,C,X"; with nothing selected the
		// result stays "".
		if (savename.length() > 0) {
			savename = savename.substring(0, savename.length() - 1);
		}
		switch (flag) {
		case 0:
			special = savename;
			break;
		case 1:
			Support = savename;
			break;
		default:
			break;
		}

	}

	private void saveCurrentData() {
		// A fresh map replaces any earlier one each time validation passes, so keys from a
		// previous attempt do not carry over.
		houseinfo = new HashMap<>();
		houseinfo.put("Uid", UserHelpter.getUserId());
		houseinfo.put("Pname", Pname);
		houseinfo.put("Room", edit_Room.getText().toString());
		houseinfo.put("Hall", edit_Hall.getText().toString());
		houseinfo.put("Toilet", edit_Toilet.getText().toString());
		houseinfo.put("Area", edit_Area.getText().toString());
		houseinfo.put("Price", edit_Price.getText().toString());
		houseinfo.put("Floor", edit_Floor.getText().toString());
		houseinfo.put("Allfloor", edit_Allfloor.getText().toString());
		houseinfo.put("special", special);
		houseinfo.put("Support", Support);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker answers with result code 0 for a community and 1 for a building, unit and
		// house number; the back key gives code 0 with no data.
		if (data == null) {
			return;
		}
		// Branches on the picker's result code, not on request code 100 or 101.
		switch (resultCode) {
		case 0:
			Pname = data.getExtras().getString("itemName");
			text_pname.setText(Pname);
			// A new community makes the earlier unit and house number stale, so that label is
			// cleared.
			text_number.setText("");
			break;
		case 1:
			Bundle bundle1 = data.getExtras();
			Ld = bundle1.getString("buildingName");
			Dy = bundle1.getString("unitName");
			Hn = bundle1.getString("houseNum");
			text_Ld.setText(Ld);
			// Shows unit and house number joined by a dash, so "2" and "301" give "2-301".
			text_number.setText(StringUtility.format("{0}-{1}", Dy, Hn));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked boxes get the btnbg background and default text colour, and unchecked ones get
		// the normal background and light text.
		if (isChecked) {
			buttonView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btnbg));
			buttonView.setTextColor(getResources().getColor(
					R.color.color_default_text));
		} else {
			buttonView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.textbg_normal));
			buttonView.setTextColor(getResources().getColor(
					R.color.color_light_text));
		}
	}
}
