/*
 * Lets the user add a delivery address or edit one, with the province, city and area picked from a
 * local geo table, and posts the result to the server. onCreate copies base.db from assets if it
 * is absent and opens it. It reads the "mflag" extra to choose add mode or edit mode, and edit
 * mode prefills the fields from extras. Province, city and area are picked in that order through
 * cursor-backed single-choice dialogs, and each pick clears the levels below it. Save runs
 * checkData and then sendRequest, and the reply reaches parseResult through HttpPostListener; the
 * database handle is closed on back or after a successful save.
 */
package com.torvenex.house2014.activity.selfcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.olive.tools.FileUtility;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.dao.BaseDbDataBase;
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

/**
 * 增加或者编辑收货地址
 */
public class AddressAddActivity extends MBaseActivity implements
		ParseResultInterface {

	EditText edit_name;
	EditText edit_address;
	EditText edit_number;

	/**
	 * Each row opens a picker dialog; the matching TextView shows the pick and also supplies the
	 * filter value for the next level's query.
	 */
	LinearLayout linear_province, linear_city, linear_area;
	TextView text_province, text_city, text_area;

	Button btn_save;

	// 数据库操作对象
	SQLiteDatabase dbcity;

	// Cursor
	Cursor cursor_province, cursor_city, cursor_area;

	/**
	 * Absolute path inside the app's private databases directory; the asset copy is written here
	 * only when no file exists yet.
	 */
	String dbpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);

		findViews();
		
		//由assets文件夹的db复制到databases下
		dbpath = "/data/data/" + getPackageName() + "/databases/base.db";
		// Copying only when the file is missing keeps an existing copy across launches instead of
		// overwriting it each time.
		if (!FileUtility.fileIsExists(dbpath)) {
			FileUtility.copyFileForAssets(this, "base.db", dbpath);
		}
		dbcity = new BaseDbDataBase(this).getWritableDatabase();
		
		
		// A missing extra reads as 0, which means add mode; any other value selects edit mode and
		// prefills the fields.
		int mflag = getIntent().getIntExtra("mflag", 0);
		switch (mflag) {
		case 0:
			initHead("添加收货地址");
			break;

		default:
			initHead("编辑收货地址");

			bindData();
			break;
		}
		setLeftCanBack();
		headright.setVisibility(View.GONE);

		// Registered after setLeftCanBack, so it replaces that listener on headleft; leaving
		// through the header then also closes dbcity, matching onBackPressed below.
		headleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if (dbcity.isOpen()) {
					dbcity.close();
				}
			}
		});
	}

	/**
	 * Reads the extras that AddressControlActivity puts on a row tap; the "code" extra holds the
	 * postal code shown in edit_number.
	 */
	private void bindData() {
		edit_name.setText(getIntent().getStringExtra("name"));
		text_province.setText(getIntent().getStringExtra("province"));
		text_city.setText(getIntent().getStringExtra("city"));
		text_area.setText(getIntent().getStringExtra("area"));
		edit_address.setText(getIntent().getStringExtra("address"));
		edit_number.setText(getIntent().getStringExtra("code"));
	}

	@Override
	protected void findViews() {
		super.findViews();
		edit_name = (EditText) findViewById(R.id.address_edit_owner_name);
		edit_address = (EditText) findViewById(R.id.address_edit_address);
		edit_number = (EditText) findViewById(R.id.address_edit_number);

		linear_province = (LinearLayout) findViewById(R.id.address_linear_select_province);
		linear_city = (LinearLayout) findViewById(R.id.address_linear_select_city);
		linear_area = (LinearLayout) findViewById(R.id.address_linear_select_area);

		text_province = (TextView) findViewById(R.id.address_text_province);
		text_city = (TextView) findViewById(R.id.address_text_city);
		text_area = (TextView) findViewById(R.id.address_text_area);

		btn_save = (Button) findViewById(R.id.address_btn_save);

		setOnClick(linear_province, linear_city, linear_area, btn_save);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		System.out.println("come to onclick");
		switch (v.getId()) {
		// Grouping by prov_cn gives one row per province, ordered by area_id; the dialog labels
		// rows with that column and preselects row 0.
		case R.id.address_linear_select_province:
			// 读取数据库并显示列表
			cursor_province = dbcity
					.rawQuery("select * from geo  group by prov_cn order by area_id",
							null);
			new AlertDialog.Builder(this)
					.setTitle("请选择省份")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(cursor_province, 0, "prov_cn",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the tapped row's index in the same cursor, so
									// moving there lets the chosen name be read from it.
									cursor_province.moveToPosition(which);
									// 根据表的列名获取该列的索引
									int nameColumnIndex = cursor_province
											.getColumnIndex("prov_cn");
									String prov_cn = cursor_province
											.getString(nameColumnIndex);
									text_province.setText(prov_cn);
									
									// City and area depend on the province, so clearing them
									// forces the user to pick them again.
									text_city.setText("");
									text_area.setText("");
									
									// The cursor is closed after a pick; the query runs again each
									// time the row is tapped.
									cursor_province.close();
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.address_linear_select_city:
			
			// The city query takes the province text as its parameter, so an empty province is
			// refused before any query runs.
			if(text_province.getText().toString().equals("")){
				showToast("请先选择省份");
				break;
			}
			
			// Returns one row per district_cn within the chosen province, with the name bound
			// through ? rather than concatenated into the SQL.
			cursor_city = dbcity
					.rawQuery(
							"select * from geo where prov_cn=? group by district_cn order by area_id",
							new String[] { text_province.getText().toString() });
			new AlertDialog.Builder(this)
					.setTitle("请选择城市")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(cursor_city, 0, "district_cn",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cursor_city.moveToPosition(which);
									// 根据表的列名获取该列的索引
									int nameColumnIndex = cursor_city
											.getColumnIndex("district_cn");
									String prov_cn = cursor_city
											.getString(nameColumnIndex);
									text_city.setText(prov_cn);
									
									text_area.setText("");
									
									cursor_city.close();
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.address_linear_select_area:
			
			// The area query is filtered by the city text, so a city must be chosen first.
			if(text_city.getText().toString().equals("")){
				showToast("请先选择城市");
				break;
			} 
			
			// Filters on district_cn alone and yields one row per name_cn under that city.
			cursor_area = dbcity
					.rawQuery(
							"select * from geo where district_cn=? group by name_cn order by area_id",
							new String[] { text_city.getText().toString() });
			new AlertDialog.Builder(this)
					.setTitle("请选择区")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(cursor_area, 0, "name_cn",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cursor_area.moveToPosition(which);
									// 根据表的列名获取该列的索引
									int nameColumnIndex = cursor_area
											.getColumnIndex("name_cn");
									String prov_cn = cursor_area
											.getString(nameColumnIndex);
									text_area.setText(prov_cn);
									cursor_area.close();
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.address_btn_save:
			if(checkData()){
				sendRequest(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the fields in screen order and stops at the first empty one with its own toast. The
	 * postal code must then be at most 6 characters after trimming: "123456" passes, while
	 * "1234567" has length 7 and is rejected.
	 */
	private Boolean checkData() {
		if(edit_name.getText().toString().equals("")){
			showToast("请输入姓名");
			return false;
		}else if(text_province.getText().toString().equals("")){
			showToast("请选择省");
			return false;
		}else if(text_city.getText().toString().equals("")){
			showToast("请选择市");
			return false;
		}else if(text_area.getText().toString().equals("")){
			showToast("请输入区");
			return false;
		}else if(edit_address.getText().toString().equals("")){
			showToast("请输入街道地址");
			return false;
		}else if(edit_number.getText().toString().equals("")){
			showToast("请输入邮政编码");
			return false;
		}else {
			if (edit_number.getText().toString().trim().length() > 6) {
				showToast("邮政编码不能大于6位");
				return false;
			}
			return true;
		}
	}

	/**
	 * objs[0] becomes flag, which HttpPostListener hands back to parseResult; the only caller
	 * passes 0. The progress dialog goes in the inherited dialog field so that parseResult can
	 * dismiss it.
	 */
	private void sendRequest(Object... objs) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		// Branches on the intent's mflag rather than on flag: 0 posts a new address, and 1 posts
		// an update that also carries the "id" extra.
		switch (getIntent().getIntExtra("mflag", 0)) {
		case 0:
			url = HttpAddress.URL_AddDeliverAddress;
			postdata.add(new BasicNameValuePair("Uid", UserHelpter
					.getUserId()));
			postdata.add(new BasicNameValuePair("Name", edit_name.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Province", text_province
					.getText().toString()));
			postdata.add(new BasicNameValuePair("City", text_city.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Area", text_area.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Address", edit_address
					.getText().toString()));
			postdata.add(new BasicNameValuePair("Code", edit_number
					.getText().toString()));
			break;

		case 1:
			url = HttpAddress.URL_UpdateDeliveryaddress;
			postdata.add(new BasicNameValuePair("Id", getIntent()
					.getStringExtra("id")));
			postdata.add(new BasicNameValuePair("Uid", UserHelpter
					.getUserId()));
			postdata.add(new BasicNameValuePair("Name", edit_name.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Province", text_province.getText().toString()));
			postdata.add(new BasicNameValuePair("City", text_city.getText().toString()));
			postdata.add(new BasicNameValuePair("Area", text_area.getText().toString()));
			postdata.add(new BasicNameValuePair("Address", edit_address.getText().toString()));
			postdata.add(new BasicNameValuePair("Code", edit_number.getText().toString()));
			break;

		default:
			break;
		}

		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));
	}
	
	
	/**
	 * Closes the database after the default back handling, as the header back listener does.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(dbcity.isOpen()){
			dbcity.close();
		}
	}

	/**
	 * The progress dialog is dismissed first. Unparsable JSON shows a toast and keeps the page
	 * open; otherwise the server's msg is shown, and only code "A0001" finishes the page and
	 * closes dbcity.
	 */
	@Override
	public void parseResult(String result, int flag) {
		dialog.dismiss();
		JSONObject backdata = null;
		try {
			backdata = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据异常");
			return;
		}
		String code = backdata.optString("code");
		String msg = backdata.optString("msg");
		showToast(msg);
		if(code.equals("A0001")){
			finish();
			dbcity.close();
		}
	}

}
