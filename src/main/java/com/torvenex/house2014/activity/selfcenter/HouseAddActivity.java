/*
 * Collects a new owner-property record: the residential area is picked in
 * DetailAddressChooseActivity and returned through onActivityResult, while the owner's name and ID
 * number are typed in. checkData requires all three before sendRequest posts them with the current
 * user id to the add-owner address. parseResult shows the server message and closes the screen on
 * code "A0001". Pname holds the chosen area name, and Ld, Dy and Hn hold the building, unit and
 * house number from result code 1.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.olive.tools.StringUtility;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseAddActivity extends MBaseActivity implements
		ParseResultInterface {
	
	private LinearLayout linear_area;
	private LinearLayout linear_number;
	private TextView text_area;
	private TextView text_number;
	Button btn_save;
	private EditText edit_name;
	private EditText edit_idcard;
	
	/**
	 * The area name chosen in the picker, set in onActivityResult and sent as the "Pname" field.
	 */
	private String Pname;
	private String Ld;
	private String Dy;
	private String Hn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_add);
		initHead("新增业主房源");
		setLeftCanBack();
		headright.setVisibility(View.GONE);
		findViews();
	}

	@Override
	protected void findViews() {
		super.findViews();
		edit_name=(EditText) findViewById(R.id.house_edit_owner_name);
		edit_idcard=(EditText) findViewById(R.id.house_edit_owner_idcard);
		linear_area = (LinearLayout) findViewById(R.id.house_linear_select_area);
		text_area = (TextView) findViewById(R.id.house_text_area);
		btn_save = (Button) findViewById(R.id.house_btn_save);
		setOnClick(linear_area, btn_save);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		System.out.println("come to onclick");
		// The intent and bundle are built on every click but used only by the area-picker branch.
		Intent intent = new Intent(mContext, DetailAddressChooseActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.house_linear_select_area:
			// The value 2 is read by DetailAddressChooseActivity under the key "type"; request
			// code 100 starts it for a result.
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		case R.id.house_btn_save:
			if (checkData()) {
				sendRequest(0);
			}
			break;
			}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A picker closed without returning data gives null here, leaving the earlier choice
            // in place.
            if (data == null) {
                    return;
            }
            // Switches on the result code, not the request code: result 0 carries an area under
            // "itemName", result 1 carries building, unit and house number.
            switch(resultCode) {
            case 0://小区
                    Pname = data.getExtras().getString("itemName");
                    text_area.setText(Pname);
                    break;
            case 1://房源编号
               Bundle bundle1=data.getExtras();
                   Ld=bundle1.getString("buildingName") ;
                   Dy=bundle1.getString("unitName") ;
                   Hn=bundle1.getString("houseNum");
                   // The three parts are joined with dashes, so building "3", unit "2" and house
                   // "501" show as 3-2-501.
                   text_number.setText(StringUtility.format("{0}-{1}-{2}",Ld,Dy,Hn));
                    break;
            }
    }
	private Boolean checkData() {
		// The area label is filled only from the picker result, so this check is what requires an
		// area to be selected.
		if (text_area.getText().toString().equals("")) {
			showToast("请选择小区");
			return false;
		} 
		else if (edit_name.getText().toString().equals("")) {
			showToast("请输入户主姓名");
			return false;
		}
		else if (edit_idcard.getText().toString().equals("")) {
			showToast("请输入户主身份证");
			return false;
		}
		return true;
	}
	
	private void sendRequest(Object... objs) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		// The flag comes from the first argument's string form, so callers pass 0.
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_AddOwner;
			// The user id is read from UserHelpter at send time.
			postdata.add(new BasicNameValuePair("Uid",
					UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("Name",edit_name.getText().toString()));
			postdata.add(new BasicNameValuePair("Idnumber",edit_idcard
					.getText().toString()));
			postdata.add(new BasicNameValuePair("Pname", Pname));
			postdata.add(new BasicNameValuePair("Ld", ""));
			postdata.add(new BasicNameValuePair("Dy", ""));
			postdata.add(new BasicNameValuePair("Hn", ""));
			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));
	}

	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		switch (flag) {
		case 0:
			JSONObject backdata = null;
			try {
				backdata = new JSONObject(result);
			} catch (JSONException e) {

				e.printStackTrace();
				showToast("数据异常");
				return;
			}
			// On a parse failure the method has already returned after the toast, leaving the
			// screen open.
			String code = backdata.optString("code");
			String msg=backdata.optString("msg");
			showToast(msg);
			if (code.equals("A0001"))
				finish();
				break;

		}
	}
}
