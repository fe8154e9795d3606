/*
 * Drives the property fee screen (PayActivity) under Robolectric against the stub BackendServer,
 * from the home grid up to the payment service's answer. Each test starts the backend and logs in
 * before building any screen. owner fills the name and ID fields, and house picks the estate and
 * house number on the chooser screens through pick, then waits for the fee lookup to finish. The
 * tests then check the computed fees and the redemption code handling, press pay through refused
 * or payAndWait, and read the stored payment record and the signed order info. orderInfo reads
 * that order info back from the log line the screen writes.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.main.PayActivity;
import com.torvenex.house2014.activity.selfcenter.DetailAddressChooseActivity;
import com.torvenex.house2014.alipay.Keys;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Property fee payment, up to the payment service's answer. */
@RunWith(RobolectricTestRunner.class)
public class PropertyFeeTest {

	@Test
	public void feeIsFetchedOrderPostedAndSignedAndTheAnswerShown() throws Exception {
		// The stub backend has to be running and a user logged in before any screen is built;
		// every test here keeps that order.
		AppTestSupport.backend();
		AppTestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home grid is the first child of its holder, and position 3 is the entry that leads
		// to PayActivity.
		AdapterView<?> grid = (AdapterView<?>) ((android.view.ViewGroup) main.findViewById(R.id.main_linear_gridview)).getChildAt(0);
		grid.performItemClick(null, 3, 3);
		PayActivity pay = AppTestSupport.follow(main, PayActivity.class);

		// The header's right button opens the help article with flag 3 and a web URL.
		pay.findViewById(R.id.head_right).performClick();
		Intent help = shadowOf(pay).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(3, help.getIntExtra("flag", 0));
		assertTrue(help.getStringExtra("url").startsWith("http"));

		// The owner must be set before house, because choosing the house triggers the server
		// lookup that fills the date and fee fields.
		owner(pay, "张伟", "110101198001011234");
		house(pay, "常青花园", "1-101");
		assertEquals("2014-02-28", text(pay, R.id.pay_text_date));
		assertEquals("120.50元", text(pay, R.id.pay_text_paybase));
		// The amount due is 3 × 120.50 = 361.50.
		assertEquals("361.50元", text(pay, R.id.pay_text_needpay));
		((CheckBox) pay.findViewById(R.id.pay_checkbox_type2)).setChecked(true);
		pay.findViewById(R.id.pay_checkbox_recharge2).performClick();
		// The second prepay box adds 6 × 120.50 = 723.00, so the total is 361.50 + 723.00 =
		// 1084.50.
		assertEquals("723.00元", text(pay, R.id.pay_text_recharge));
		assertEquals("1084.50元", text(pay, R.id.pay_text_allpay));

		// the code passes CheckDHM, the server stores the full order, the payment asks 100 less
		((EditText) pay.findViewById(R.id.pay_edit_money)).setText("DH100001");
		payAndWait(pay);
		String info = orderInfo();
		// Pulls the quoted out_trade_no value from the order info, so the toast and the stored
		// record can be matched against it.
		String order = info.replaceAll(".*out_trade_no=\"([^\"]+)\".*", "$1");
		assertTrue(ShadowToast.showedToast("兑换码有效，抵扣100元"));
		assertTrue(ShadowToast.showedToast("订单" + order + "已生成，应付1084.50元"));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// The last payment record is the one this order created. Its fields are joined so that one
		// assertion shows them all: the undiscounted 1084.50, the 6 prepaid months, the code and
		// the unpaid state.
		JsonArray payments = BackendServer.running.db.getAsJsonArray("payments");
		JsonObject stored = payments.get(payments.size() - 1).getAsJsonObject();
		assertEquals(order + " 1084.50 6 DH100001 未支付", stored.get("orderid").getAsString() + " " + stored.get("Money").getAsString()
				+ " " + stored.get("Ycmonth").getAsString() + " " + stored.get("dhm").getAsString() + " " + stored.get("state").getAsString());
		assertTrue(info.contains("partner=\"" + Keys.DEFAULT_PARTNERS[1] + "\""));
		// The amount sent for payment is 1084.50 − 100 = 984.50.
		assertTrue(info.contains("total_fee=\"984.50\""));
		// signed with the second key set (the estate starts with 常青)
		int at = info.indexOf("&sign=\"");
		String sign = URLDecoder.decode(info.substring(at + 7, info.indexOf('"', at + 7)), "UTF-8");
		// The public key is rebuilt from the CRT private key's modulus and public exponent, so
		// checking the signature needs no separate public key.
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(Keys.PRIVATES[1], Base64.DEFAULT)));
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		// The signed content is everything in the order info before "&sign".
		verify.update(info.substring(0, at).getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
	}

	@Test
	public void formChecksOwnerMismatchPrepayMonthsAndZeroTotal() throws Exception {
		// The empty-form checks come in a fixed order: name, then ID number, then estate and
		// house.
		AppTestSupport.backend();
		AppTestSupport.login();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		owner(pay, "", "");
		refused(pay, "请输入姓名！");
		owner(pay, "刘洋", "");
		refused(pay, "请输入身份证！");
		owner(pay, "刘洋", "320102198206061111");
		refused(pay, "请选择小区和房号！");

		// a name that is not the owner's: the server's text, no fee shown
		owner(pay, "刘样", "320102198206061111");
		// With the wrong name, the server's refusal text is the latest toast and the date field
		// stays blank.
		house(pay, "阳光小区", "3-201");
		assertEquals("业主姓名或身份证号与3-201的登记不符", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(pay, R.id.pay_text_date));
		owner(pay, "刘洋", "320102198206061111");
		house(pay, "阳光小区", "3-201");
		// The arrears here are 2 × 86.00 = 172.00.
		assertEquals("172.00元", text(pay, R.id.pay_text_needpay));

		// prepay adds 3, 6, 9 or 12 months of the 86.00 fee to the arrears
		((CheckBox) pay.findViewById(R.id.pay_checkbox_type2)).setChecked(true);
		int[] boxes = { R.id.pay_checkbox_recharge1, R.id.pay_checkbox_recharge2, R.id.pay_checkbox_recharge3, R.id.pay_checkbox_recharge4 };
		String[] totals = { "430.00元", "688.00元", "946.00元", "1204.00元" };
		// Each click selects one prepay box, and the total is 172.00 plus that many months of
		// 86.00: 172 + 3×86 = 430.00 up to 172 + 12×86 = 1204.00.
		for (int i = 0; i < 4; i++) {
			pay.findViewById(boxes[i]).performClick();
			assertEquals(totals[i], text(pay, R.id.pay_text_allpay));
		}
		((CheckBox) pay.findViewById(R.id.pay_checkbox_type1)).setChecked(false);
		// With the arrears unchecked, only the last chosen 12 months remain: 12 × 86.00 = 1032.00.
		assertEquals("1032.00元", text(pay, R.id.pay_text_allpay));
		((CheckBox) pay.findViewById(R.id.pay_checkbox_type2)).setChecked(false);
		// With both payment types off the total is zero, so pay is refused and the screen stays
		// open.
		refused(pay, "应交费用为0元!");
		assertFalse(pay.isFinishing());
	}

	@Test
	public void unknownCodeIsRefusedAndTheDiscountStopsAtZero() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		// This screen is built directly rather than through the home grid, since only its own
		// behaviour is checked.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		owner(pay, "陈静", "320102199007072222");
		house(pay, "阳光小区", "3-202");
		((EditText) pay.findViewById(R.id.pay_edit_money)).setText("DH999999");
		// The unknown code is refused with the server's text, and the screen does not close.
		pay.findViewById(R.id.pay_btn_pay).performClick();
		AppTestSupport.waitForToast("兑换码DH999999无效或已使用");
		assertFalse(pay.isFinishing());

		// 86.00 less 100 is paid as 0.00; an answer without memo is told by its status
		((EditText) pay.findViewById(R.id.pay_edit_money)).setText("DH100002");
		// AliPay.answer is static and shared by every test, so the finally block puts back UNPAID;
		// later tests rely on that to see "支付未完成".
		AliPay.answer = "resultStatus={9000};memo={};result={success=\"true\"}";
		try {
			payAndWait(pay);
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			AliPay.answer = AliPay.UNPAID;
		}
		// 86.00 less 100 would be negative, so the amount sent is 0.00. The partner is index 0 for
		// 阳光小区, where the 常青 estate in the first test used index 1.
		assertTrue(orderInfo().contains("total_fee=\"0.00\""));
		assertTrue(orderInfo().contains("partner=\"" + Keys.DEFAULT_PARTNERS[0] + "\""));
	}

	@Test
	public void anAcceptedCodeWhoseOrderFailedTakesNothingOffAPaymentWithoutCode() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		owner(pay, "陈静", "320102199007072222");
		house(pay, "阳光小区", "3-202");
		// The name is changed after the house is chosen, so the order request with code DH100003
		// is refused by the server with its mismatch text.
		owner(pay, "陈晶", "320102199007072222");
		((EditText) pay.findViewById(R.id.pay_edit_money)).setText("DH100003");
		pay.findViewById(R.id.pay_btn_pay).performClick();
		AppTestSupport.waitForToast("业主姓名或身份证号与3-202的登记不符");
		// With the owner corrected and the code cleared, the next payment must charge the full
		// 86.00.
		owner(pay, "陈静", "320102199007072222");
		((EditText) pay.findViewById(R.id.pay_edit_money)).setText("");
		payAndWait(pay);
		assertTrue(orderInfo().contains("total_fee=\"86.00\""));
	}

	/**
	 * Only sets the two text fields; nothing is checked until pay is pressed or a house is chosen.
	 */
	private static void owner(PayActivity pay, String name, String idnumber) {
		((EditText) pay.findViewById(R.id.pay_edit_name)).setText(name);
		((EditText) pay.findViewById(R.id.pay_edit_idcard)).setText(idnumber);
	}

	/** Chooses the estate and the house number on the choice screens, as the user would. */
	private static void house(PayActivity pay, String estate, String number) throws Exception {
		// Toasts are cleared first, so a toast read afterwards comes from this lookup, such as the
		// mismatch text.
		ShadowToast.reset();
		pick(pay, R.id.pay_linear_area, estate);
		pick(pay, R.id.pay_linear_number, number);
		// The lookup shows a dialog while it runs; the fee fields can be read only after that
		// dialog closes.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void pick(PayActivity pay, int row, String title) throws Exception {
		// Tapping the row starts the chooser for a result, and the chooser is then started by hand
		// with that same intent.
		pay.findViewById(row).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(pay).getNextStartedActivityForResult();
		DetailAddressChooseActivity choose = AppTestSupport.start(DetailAddressChooseActivity.class, asked.intent);
		final ListView list = (ListView) choose.findViewById(R.id.listView1);
		// The chooser fills its list asynchronously from the backend, so the rows are searched
		// only once at least one row is present.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Every row whose "title" equals the wanted text is clicked. If none matches, the
		// isFinishing assertion below fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Map<String, Object>) list.getAdapter().getItem(i)).get("title"))) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(choose.isFinishing());
		// Hands the chooser's result code and intent back to the pay screen, as the platform would
		// on return.
		shadowOf(pay).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private static void refused(PayActivity pay, String toast) {
		// Clearing the dialogs first means a dialog left over from an earlier step cannot affect
		// the final assertion.
		ShadowDialog.reset();
		pay.findViewById(R.id.pay_btn_pay).performClick();
		// Idling the main looper runs any posted work, so a toast shown through the looper is
		// already there when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Pays and waits for the screen to close. */
	private static void payAndWait(final PayActivity pay) throws Exception {
		// Clearing toasts and logs first makes the toast checks and orderInfo see only this
		// payment's output.
		ShadowToast.reset();
		ShadowLog.clear();
		pay.findViewById(R.id.pay_btn_pay).performClick();
		AppTestSupport.finished(pay);
	}

	/** The signed order info handed to the payment service, as the screen logs it. */
	private static String orderInfo() {
		// Returns the first PayActivity log entry that starts with "info = ". substring(7) drops
		// that 7-character prefix, and it throws if the screen logged no such line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PayActivity")) {
			if (item.msg.startsWith("info = ")) {
				return item.msg.substring(7);
			}
		}
		throw new AssertionError("no order info logged");
	}

	/**
	 * Reads a view's current text as a String for assertions such as the fee fields.
	 */
	private static String text(PayActivity pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}
}
