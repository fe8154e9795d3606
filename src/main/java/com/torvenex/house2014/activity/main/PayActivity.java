/*
 * Collects a resident's name and ID number, lets them pick a community and then a house number
 * through DetailAddressChooseActivity, and fetches that house's monthly fee and arrears from the
 * server. CountMoney turns those figures, the arrears checkbox and an optional 3, 6, 9 or 12 month
 * prepayment into the total shown on screen. Pressing pay validates the form and then either posts
 * the order directly (flag 1) or first checks the code typed into edit_money (flag 2); a
 * successful check chains on to the order request. Every server reply returns through parseResult
 * with its flag, and an accepted order leads to toPay, which signs the order string and runs the
 * Alipay SDK on a worker thread, with the result coming back through mHandler. The fields allpay,
 * rechargepay, Ymonth, payType, orderNum, dialog and canGo are shared state that these steps read
 * and write in that order.
 */
package com.torvenex.house2014.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.activity.selfcenter.DetailAddressChooseActivity;
import com.torvenex.house2014.alipay.Keys;
import com.torvenex.house2014.alipay.Result;
import com.torvenex.house2014.alipay.Rsa;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends MBaseActivity implements ParseResultInterface {
	/**
	 * Index into Keys.PRIVATES, Keys.DEFAULT_PARTNERS and Keys.DEFAULT_SELLERS; onActivityResult
	 * sets it to 1 when the chosen community name starts with a fixed prefix, otherwise 0.
	 */
	private int payType = 0;

	private static String TAG = PayActivity.class.getSimpleName();

	/**
	 * mHandler treats both message codes alike: toast the result and close the screen.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	private String Hn;// 房号
	private String Pname;// 小区名称
	private String Ymonth;// 预存物业月份

	/**
	 * basepay and needpay are filled from the flag 0 reply; rechargepay is basepay times the
	 * prepaid months, and allpay is rebuilt from them by CountMoney.
	 */
	private double basepay;// 每月物业费

	private double needpay;// 应缴费用
	private double rechargepay;// 预存月份费用
	private double allpay;// 总费用
	/**
	 * Created in onCreate and recreated for each order request (flag 1), so the number posted to
	 * the server is the same one that toPay signs.
	 */
	private String orderNum;
	private TextView text_date, text_area, text_number, text_basepay,
			text_needpay, text_allpay, text_recharge;
	private LinearLayout linear_area, linear_number, linear_recharge,
			linear_recharge_pay, linear_allpay;
	private EditText edit_name, edit_idcard, edit_money;
	private CheckBox paytype1, paytype2;
	private RadioButton recharge1, recharge2, recharge3, recharge4, sendtype1,
			sendtype2;
	private RadioGroup group_recharge, group_sendtype;
	private Button btn_pay;
	private int paytype;

	DecimalFormat decimalFormat;
	PayPopView mypopview;

	/**
	 * Runs on the main thread and receives the payment result string that the worker thread in
	 * toPay posts, so the toast and finish() happen on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// The Result is built before the switch, so every message sent here must carry a
			// String in obj.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				Toast.makeText(mContext, result.getResult(), Toast.LENGTH_SHORT)
						.show();
				finish();
			}
				break;
			default:
				break;
			}
		
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initHead("物业费缴纳");
		headright.setVisibility(View.VISIBLE);
		headright.setText("帮助");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headright.getLayoutParams();
		params.width = getResources().getDimensionPixelSize(
				R.dimen.default_help_width);
		headright.setLayoutParams(params);
		headright.setBackgroundResource(R.drawable.helpbg);
		setLeftCanBack();
		findViews();
		bindData();

		// Both are zeroed before any server data arrives, so the total reads 0.00 until the flag 0
		// reply; decimalFormat must exist before CountMoney runs, and findViews must run first
		// because CountMoney reads the checkboxes.
		basepay = 0.00;
		needpay = 0.00;
		decimalFormat = new DecimalFormat("0.00");
		text_needpay.setText(needpay + "元");
		CountMoney();
		orderNum = getOutTradeNo();
	}

	private void bindData() {
		// Pre-fills name and ID from the stored user; with no user info the fields stay empty and
		// checkForm blocks payment.
		JSONObject userinfo = UserHelpter.getUserInfo();
		if (userinfo != null) {
			edit_name.setText(userinfo.optString("realname"));
			edit_idcard.setText(userinfo.optString("idnumber"));
		}
	}

	@Override
	protected void findViews() {

		super.findViews();
		text_date = (TextView) findViewById(R.id.pay_text_date);

		edit_name = (EditText) findViewById(R.id.pay_edit_name);
		edit_idcard = (EditText) findViewById(R.id.pay_edit_idcard);
		edit_money = (EditText) findViewById(R.id.pay_edit_money);

		text_area = (TextView) findViewById(R.id.pay_text_area);
		text_number = (TextView) findViewById(R.id.pay_text_number);
		text_basepay = (TextView) findViewById(R.id.pay_text_paybase);
		text_needpay = (TextView) findViewById(R.id.pay_text_needpay);
		text_allpay = (TextView) findViewById(R.id.pay_text_allpay);
		text_recharge = (TextView) findViewById(R.id.pay_text_recharge);

		linear_area = (LinearLayout) findViewById(R.id.pay_linear_area);
		linear_number = (LinearLayout) findViewById(R.id.pay_linear_number);
		linear_recharge = (LinearLayout) findViewById(R.id.pay_linear_recharge);
		linear_recharge_pay = (LinearLayout) findViewById(R.id.pay_linear_rechareg_pay);
		linear_allpay = (LinearLayout) findViewById(R.id.pay_linear_allpay);

		paytype1 = (CheckBox) findViewById(R.id.pay_checkbox_type1);
		paytype2 = (CheckBox) findViewById(R.id.pay_checkbox_type2);

		recharge1 = (RadioButton) findViewById(R.id.pay_checkbox_recharge1);
		recharge2 = (RadioButton) findViewById(R.id.pay_checkbox_recharge2);
		recharge3 = (RadioButton) findViewById(R.id.pay_checkbox_recharge3);
		recharge4 = (RadioButton) findViewById(R.id.pay_checkbox_recharge4);

		sendtype1 = (RadioButton) findViewById(R.id.pay_checkbox_sendtype1);
		sendtype2 = (RadioButton) findViewById(R.id.pay_checkbox_sendtype2);

		group_recharge = (RadioGroup) findViewById(R.id.pay_group_recharge);
		group_sendtype = (RadioGroup) findViewById(R.id.pay_group_sendtype);

		btn_pay = (Button) findViewById(R.id.pay_btn_pay);

		setOnClick(linear_area, linear_number, btn_pay);
		// The same listener serves both groups, so changing the delivery choice also reruns
		// CountMoney, although that choice does not enter the sum.
		group_recharge.setOnCheckedChangeListener(new RechargeButtonChecked());
		group_sendtype.setOnCheckedChangeListener(new RechargeButtonChecked());
		paytype1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CountMoney();

			}
		});

		// The prepay checkbox shows or hides the month choice, prepay amount and total rows before
		// recomputing, so the rows on screen match what CountMoney adds.
		paytype2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					linear_recharge.setVisibility(View.VISIBLE);
					linear_recharge_pay.setVisibility(View.VISIBLE);
					linear_allpay.setVisibility(View.VISIBLE);
				} else {
					linear_recharge.setVisibility(View.GONE);
					linear_recharge_pay.setVisibility(View.GONE);
					linear_allpay.setVisibility(View.GONE);
				}
				CountMoney();

			}
		});

		headright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ArticleActivity.class);
				intent.putExtra("flag", 3);
				intent.putExtra("share", false);
				intent.putExtra("url", "http://www.property-help.example/news/a.html");
				startActivity(intent);
			}
		});

	}

	/**
	 * Example: basepay 120, arrears 50, both boxes checked and 6 months chosen gives rechargepay
	 * 720 and allpay 770, shown as 770.00元. If prepay is checked but no month button is checked,
	 * the default branch keeps the previous Ymonth and rechargepay.
	 */
	private void CountMoney() {
		allpay = 0.00;
		// 如果选择了预存
		if (paytype2.isChecked()) {
			switch (group_recharge.getCheckedRadioButtonId()) {
			case R.id.pay_checkbox_recharge1:
				Ymonth = "3";
				rechargepay=basepay*3;
				break;

			case R.id.pay_checkbox_recharge2:
				Ymonth = "6";
				rechargepay=basepay*6;
				break;

			case R.id.pay_checkbox_recharge3:
				Ymonth = "9";
				rechargepay=basepay*9;
				break;

			case R.id.pay_checkbox_recharge4:
				Ymonth = "12";
				rechargepay=basepay*12;
				break;

			default:
				break;
			}
			allpay += rechargepay;
			String rechStr = decimalFormat.format(rechargepay);
			text_recharge.setText(rechStr + "元");
		} else {
			// With prepay off, "0" months and 0.00 are what sendRequest posts as Ycmonth and Yc.
			Ymonth = "0";
			rechargepay = 0.00;
		}

		if (paytype1.isChecked()) {
			allpay += needpay;
		}
		String strAllpay = decimalFormat.format(allpay);
		text_allpay.setText(strAllpay + "元");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Request codes 100 and 101 are passed, but onActivityResult tells the two pickers apart
		// by resultCode.
		Intent intent = new Intent(mContext, DetailAddressChooseActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.pay_linear_area:
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		case R.id.pay_linear_number:
			// The house-number picker receives the currently shown community name as itemName.
			bundle.putInt("type", 1);
			bundle.putString("itemName",text_area.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, 101);
			break;
		case R.id.pay_btn_pay:
			// After validation, a non-empty code field is verified first (flag 2) and its success
			// triggers the order; otherwise the order is sent directly (flag 1).
			if (checkForm()) {
				// 发第一次请求
				String code = edit_money.getText().toString();
				if (code != null && code.length() != 0) {
					sendRequest(2);
				} else {
					sendRequest(1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first empty field is reported; text_date is filled only by
	 * a successful flag 0 reply, so it stands for a chosen house whose fee was fetched.
	 */
	private boolean checkForm() {
		boolean valid = false;
		if (edit_name.getText().toString().length() == 0) {
			showToast("请输入姓名！");
		} else if (edit_idcard.getText().toString().length() == 0) {
			showToast("请输入身份证！");
		} else if (text_date.getText().toString().length() == 0) {
			showToast("请选择小区和房号！");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Signs the order with the key for payType, URL-encodes the signature and appends it with the
	 * sign type. The pay call runs on a new thread, and its result is posted to mHandler as
	 * RQF_PAY. Only exceptions from building or signing reach the catch below; those thrown on the
	 * worker thread do not.
	 */
	private void toPay() {
		try {
			Log.i("ExternalPartner", "onItemClick");
			String info = getNewOrderInfo();
			String sign = Rsa.sign(info, Keys.PRIVATES[payType]);
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + getSignType();
			Log.i("ExternalPartner", "start pay");

			// start the pay.
			Log.i(TAG, "info = " + info);

			final String orderInfo = info;
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay((Activity) mContext, mHandler);

					String result = alipay.pay(orderInfo);

					Log.i(TAG, "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(mContext, "调用支付服务失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() {
		// Builds key="value" pairs joined by &; total_fee is allpay formatted to two decimals, so
		// this must run after parseResult has applied any deduction.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNERS[payType]);
		sb.append("\"&out_trade_no=\"");
		sb.append(orderNum);
		sb.append("\"&subject=\"");
		sb.append("物业费缴纳");
		sb.append("\"&body=\"");
		sb.append("物业费缴纳");
		sb.append("\"&total_fee=\"");
		sb.append(decimalFormat.format(allpay));
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode("http://open.property-help.example/notify_url.aspx"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLERS[payType]);

		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	private String getOutTradeNo() {
		// Ten date digits followed by the decimal text of a random int, cut to 15 characters; for
		// example "0315142530" plus "-123456789" gives "0315142530-1234", since the int can be
		// negative.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		Log.d(TAG, "outTradeNo: " + key);
		return key;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		String sign_type = "sign_type=\"RSA\"";
		return sign_type;
	}

	/**
	 * Reads the popup choice into paytype, closes the popup, then takes the same code-check or
	 * direct-order branch as the pay button.
	 */
	private class PayPopListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			paytype = mypopview.choicebackdata();
			mypopview.dismiss();

			String code = edit_money.getText().toString();
			if (code != null && code.length() != 0) {
				sendRequest(2);
			} else {
				sendRequest(1);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent (for example, the picker was left without a choice) is ignored.
		if (intent != null) {
			switch (resultCode) {
			case 0:// 选择小区
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Pname = bundle.getString("itemName");
					if (Pname.startsWith("常青")) {
						payType = 1;
					} else {
						payType = 0;
					}
					text_area.setText(Pname);
					// Clears the house number because it belonged to the previously chosen
					// community.
					text_number.setText("");
				}

				break;
			case 1:// 选择房号
				Hn = intent.getExtras().getString("houseNum");
				text_number.setText(Hn);
				// Once a house is chosen, its fee and arrears are fetched at once (flag 0).
				sendRequest(0);
				break;
			}

		}
	};

	/**
	 * The first argument is the flag that picks the endpoint and fields, and HttpPostListener
	 * hands that same flag back to parseResult. The progress dialog is stored in the shared dialog
	 * field, which parseResult dismisses.
	 */
	private void sendRequest(Object... objs) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String url = "";
		int flag = Integer.parseInt(objs[0].toString());
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		switch (flag) {
		case 0:
			url = HttpAddress.URL_GetPrice;
			postdata.add(new BasicNameValuePair("Name", edit_name.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Idnumber", edit_idcard
					.getText().toString()));
			postdata.add(new BasicNameValuePair("Pname", Pname));
			postdata.add(new BasicNameValuePair("Houseno", Hn));
			break;
		case 1:
			// An order with a zero total closes the dialog and returns without any request.
			if (allpay == 0.0) {
				dialog.dismiss();
				showToast("应交费用为0元!");
				return;
			}
			url = HttpAddress.URL_AddMoney;
			orderNum = getOutTradeNo();
			postdata.add(new BasicNameValuePair("Pname", Pname));
			postdata.add(new BasicNameValuePair("Houseno", Hn));
			postdata.add(new BasicNameValuePair("Name", edit_name.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Idnumber", edit_idcard
					.getText().toString()));
			postdata.add(new BasicNameValuePair("Money", decimalFormat
					.format(allpay)));
			postdata.add(new BasicNameValuePair("Yc", decimalFormat
					.format(rechargepay)));
			postdata.add(new BasicNameValuePair("Ycmonth", Ymonth));
			postdata.add(new BasicNameValuePair("Place", ""));
			postdata.add(new BasicNameValuePair("dhm", edit_money.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("Uid", UserHelpter.getUserId()));
			postdata.add(new BasicNameValuePair("orderid", orderNum));
			break;
		case 2:
			url = HttpAddress.URL_CheckDHM;
			postdata.add(new BasicNameValuePair("dhm", edit_money.getText()
					.toString()));
			postdata.add(new BasicNameValuePair("ycmonth", Ymonth));

			break;
		}
		HttpPostUtil.getResult(url, postdata, new HttpPostListener(flag, this,
				dialog));

	}

	/**
	 * Set only after the flag 2 code check succeeds; the next flag 1 reply uses it and always
	 * resets it to false.
	 */
	boolean canGo = false;

	@Override
	public void parseResult(String result, int flag) {
		// Dismissed before parsing, so the dialog closes even when the reply is not valid JSON.
		dialog.dismiss();
		try {
			JSONObject backdata = new JSONObject(result);
			switch (flag) {
			case 0:
				// A non-empty code means an error whose message is in value; otherwise lasttime,
				// base and arrears are read, narrowed to float, shown, and the total is
				// recomputed.
				if (backdata.optString("code") != null
						&& backdata.optString("code").length() > 0) {
					showToast(backdata.optString("value"));
				} else {
					text_date.setText(backdata.optString("lasttime"));
					basepay = (float) backdata.optDouble("base");
					text_basepay
							.setText(decimalFormat.format(basepay) + "元");
					needpay = (float) backdata.optDouble("arrears");
					text_needpay.setText(decimalFormat.format(needpay) + "元");
					CountMoney();
				}

				break;
			case 1:
				showToast(backdata.optString("value"));
				// On "A0001" with a passed code check, 100 is taken off the total before signing,
				// floored at zero: 250 becomes 150 and 60 becomes 0.
				if (backdata.optString("code").equals("A0001")) {
					if (canGo) {
						allpay -= 100.0;
						if (allpay < 0.0) {
							allpay = 0.0;
						}
					}
					toPay();
				}
				canGo = false;

				break;
			case 2:
				// Clears any earlier pass first, so only a fresh "A0001" allows the deduction in
				// the flag 1 reply it triggers.
				canGo = false;
				showToast(backdata.optString("msg"));
				if (backdata.optString("code").equals("A0001")) {
					canGo = true;
					sendRequest(1);
				}

				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据异常");
		}
	}

	private class RechargeButtonChecked implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			System.out.println("RadioGroup");
			CountMoney();
		}
	}
}
