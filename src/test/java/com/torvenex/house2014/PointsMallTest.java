/*
 * Robolectric tests of the points mall against the stub backend, covering the goods list's
 * sorting, pull refresh and article link, and the two-step exchange with its quantity limits. They
 * also cover the SMS-code and delivery checks and recharge cards. Most screens load behind a
 * dialog, and waitForDialog polls until the latest dialog is closed, so checks made after it see
 * loaded data. titles() and rows() lay the ListView out by hand before reading its children.
 * Server-side effects are checked straight in BackendServer.running.db. ShadowDialog and
 * ShadowToast keep static state across screens, so helpers reset them before a check that must see
 * only new dialogs or toasts.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvenex.house2014.AppTestSupport.sms;
import static com.torvenex.house2014.AppTestSupport.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.olive.tools.HttpUtility;
import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.main.ExchargeActivity;
import com.torvenex.house2014.activity.main.ExchargeSendTypeActivity;
import com.torvenex.house2014.activity.main.MarketActivity;
import com.torvenex.house2014.activity.main.SendAddressChooseActivity;
import com.torvenex.house2014.activity.selfcenter.AccountRechargeActivity;
import com.torvenex.house2014.activity.selfcenter.AddressControlActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The points mall with its exchange, and points recharge. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

	@Test
	public void goodsListSortsRefreshesAndOpensTheGoodsArticle() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AdapterView<?>) ((ViewGroup) main.findViewById(R.id.main_linear_gridview)).getChildAt(0)).performItemClick(null, 4, 4);
		MarketActivity market = AppTestSupport.follow(main, MarketActivity.class);
		ListView list = (ListView) market.findViewById(R.id.mypulllistview);
		assertEquals(Arrays.asList("不锈钢保温杯", "洗衣液2kg", "电饭煲", "抽纸一提", "空气净化器", "食用油5L"), titles(list));
		// Child 0 is not a goods row, so the first goods row is child 1; titles() also starts at
		// 1.
		assertEquals(Arrays.asList("不锈钢保温杯", "500"), AppTestSupport.texts(list.getChildAt(1)).subList(0, 2));
		final ImageView pic = (ImageView) list.getChildAt(1).findViewById(R.id.item_excharge_img);
		// The tag holds the picture URL under the backend's pic/ path, and the wait below passes
		// once it has loaded into a bitmap.
		assertTrue(pic.getTag().toString().startsWith(AppTestSupport.backend() + "pic/"));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable() instanceof BitmapDrawable;
			}
		});

		sort(market, R.id.market_text_hot);
		assertEquals(Arrays.asList("食用油5L", "洗衣液2kg", "抽纸一提", "不锈钢保温杯", "电饭煲", "空气净化器"), titles(list));
		// Sorting by price gives the same ascending order as downtohigh, and hightodown is exactly
		// its reverse.
		sort(market, R.id.market_text_price);
		assertEquals(Arrays.asList("抽纸一提", "洗衣液2kg", "不锈钢保温杯", "食用油5L", "电饭煲", "空气净化器"), titles(list));
		sort(market, R.id.market_img_hightodown);
		assertEquals(Arrays.asList("空气净化器", "电饭煲", "食用油5L", "不锈钢保温杯", "洗衣液2kg", "抽纸一提"), titles(list));
		sort(market, R.id.market_img_downtohigh);
		assertEquals(Arrays.asList("抽纸一提", "洗衣液2kg", "不锈钢保温杯", "食用油5L", "电饭煲", "空气净化器"), titles(list));
		sort(market, R.id.market_text_visit);
		assertEquals(Arrays.asList("电饭煲", "空气净化器", "不锈钢保温杯", "抽纸一提", "洗衣液2kg", "食用油5L"), titles(list));
		sort(market, R.id.market_text_new);
		assertEquals(Arrays.asList("空气净化器", "洗衣液2kg", "电饭煲", "不锈钢保温杯", "食用油5L", "抽纸一提"), titles(list));

		// pulling the list down reloads it in the same order
		ShadowDialog.reset();
		// A press at y 10 dragged to y 600 and released is far enough to trigger the pull refresh.
		drag(list, MotionEvent.ACTION_DOWN, 10);
		drag(list, MotionEvent.ACTION_MOVE, 600);
		drag(list, MotionEvent.ACTION_UP, 600);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("空气净化器", "洗衣液2kg", "电饭煲", "不锈钢保温杯", "食用油5L", "抽纸一提"), titles(list));

		// a row opens the article of its goods
		list.performItemClick(list.getChildAt(2), 2, 2);
		ArticleActivity article = AppTestSupport.follow(market, ArticleActivity.class);
		// The third row, position 2, holds 洗衣液2kg.
		assertEquals("102", article.getIntent().getStringExtra("articleid"));
		waitForDialog();
		assertEquals("洗衣液2kg", text(article, R.id.head_title));
	}

	@Test
	public void exchangeTakesThePointsAfterTheSmsCode() throws Exception {
		AppTestSupport.backend();
		String name = AppTestSupport.login();
		// This card brings the balance to 1000 points; relogin then refetches the member info so
		// the screens see it.
		recharge("CZ20140002");
		relogin(name);
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		ListView list = (ListView) market.findViewById(R.id.mypulllistview);
		// Called only to wait for the rows and lay them out.
		titles(list);
		list.getChildAt(2).findViewById(R.id.item_excharge_btn_excharge).performClick();
		ExchargeActivity exchange = AppTestSupport.follow(market, ExchargeActivity.class);
		waitForDialog();
		assertEquals("洗衣液2kg", text(exchange, R.id.excharge_text_name));
		assertEquals("200.00元", text(exchange, R.id.excharge_text_price));
		assertEquals("1000.0", text(exchange, R.id.excharge_text_score));
		exchange.findViewById(R.id.excharge_img_add).performClick();
		// The quantity starts at 0, so two taps give 2, and 2 × 200.00 gives 400.00元.
		exchange.findViewById(R.id.excharge_img_add).performClick();
		assertEquals("400.00元", text(exchange, R.id.excharge_text_sumprice));
		exchange.findViewById(R.id.excharge_btn_next).performClick();

		ExchargeSendTypeActivity send = AppTestSupport.follow(exchange, ExchargeSendTypeActivity.class);
		String mobile = text(send, R.id.excharge_send_edit_phone);
		// The phone field is prefilled from the saved member's mobilenum.
		assertEquals(UserHelpter.getUserInfo().getString("mobilenum"), mobile);
		((EditText) send.findViewById(R.id.excharge_send_edit_name)).setText("王五");
		// The new user has no address yet, so one is added through the chooser's management
		// screen.
		chooseAddress(send, "王五", "江苏省", "南京市", "玄武区", "中山路8号");
		assertEquals("江苏省南京市玄武区", text(send, R.id.excharge_send_text_area));
		assertEquals("中山路8号", text(send, R.id.excharge_send_text_address));
		// Asks the stub server to send a code to this phone, which sms() then reads back.
		send.findViewById(R.id.excharge_send_img_pwd).performClick();
		waitForDialog();
		((EditText) send.findViewById(R.id.excharge_send_edit_pwd)).setText(sms(mobile));
		send.findViewById(R.id.excharge_send_btn_excharge).performClick();
		waitForDialog();

		// the goods' 400 points and 20 for the delivery are taken, the server's text shown, the form closed
		assertEquals("兑换成功：洗衣液2kg×2，扣除积分420，剩余积分580", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());
		JsonObject user = user(name);
		assertEquals(580, user.get("score").getAsInt());
		JsonArray exchanges = BackendServer.running.db.getAsJsonArray("exchanges");
		// The newest exchange record is the one this test posted.
		JsonObject done = exchanges.get(exchanges.size() - 1).getAsJsonObject();
		assertEquals(user.get("uid").getAsString(), done.get("Uid").getAsString());
		assertEquals("2", done.get("Goodsid").getAsString());
		assertEquals("江苏省南京市玄武区中山路8号", done.get("Saddress").getAsString());
		assertEquals("常青花园物业中心", done.get("Laddress").getAsString());
	}

	@Test
	public void quantityStaysWithinOneNumAndTheBalanceIsChecked() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		ExchargeActivity exchange = AppTestSupport.start(ExchargeActivity.class,
				new Intent().putExtra("goodsid", 1));
		waitForDialog();
		// Decreasing at 0 stays at 0.
		exchange.findViewById(R.id.excharge_img_plus).performClick();
		assertEquals("0", text(exchange, R.id.excharge_edit_num));
		exchange.findViewById(R.id.excharge_btn_next).performClick();
		assertEquals("请选择您要兑换的商品数量！", ShadowToast.getTextOfLatestToast());
		// a cleared field counts as none
		((EditText) exchange.findViewById(R.id.excharge_edit_num)).setText("");
		// The reset makes the same toast have to appear anew.
		ShadowToast.reset();
		exchange.findViewById(R.id.excharge_btn_next).performClick();
		assertEquals("请选择您要兑换的商品数量！", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++) {
			exchange.findViewById(R.id.excharge_img_add).performClick();
		}
		// The third add is refused, so the quantity stops at 2.
		assertEquals("您每次最多只能兑换2个", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(exchange, R.id.excharge_edit_num));
		// 2 × 500.00 gives 1000.00元; one decrease brings it back to 500.00元.
		assertEquals("1000.00元", text(exchange, R.id.excharge_text_sumprice));
		exchange.findViewById(R.id.excharge_img_plus).performClick();
		assertEquals("500.00元", text(exchange, R.id.excharge_text_sumprice));
		exchange.findViewById(R.id.excharge_btn_next).performClick();
		// The fresh user has no points, so even one item is refused and nothing is started.
		assertEquals("您当前余额不足以兑换以上商品！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(exchange).getNextStartedActivity());
		exchange.findViewById(R.id.excharge_text_excharge).performClick();
		AppTestSupport.follow(exchange, AccountRechargeActivity.class);
	}

	@Test
	public void deliveryFieldsAndTheSmsCodeAreCheckedInOrder() throws Exception {
		AppTestSupport.backend();
		String name = AppTestSupport.login();
		// Stored beforehand, so chooseAddress finds it without adding one.
		addAddress("赵六", "山东省", "青岛市", "市南区", "香港路1号");
		ExchargeSendTypeActivity send = AppTestSupport.start(ExchargeSendTypeActivity.class,
				new Intent().putExtra("goodsid", 4).putExtra("numb", 1).putExtra("sum", 80f));
		// The prefilled phone is kept so it can be restored after being cleared.
		String mobile = text(send, R.id.excharge_send_edit_phone);
		refused(send, "请输入姓名");
		((EditText) send.findViewById(R.id.excharge_send_edit_name)).setText("赵六");
		((EditText) send.findViewById(R.id.excharge_send_edit_phone)).setText("");
		refused(send, "请输入手机号码");
		((EditText) send.findViewById(R.id.excharge_send_edit_phone)).setText(mobile);
		refused(send, "请选择地址");
		// the chooser left with the back key answers with no data
		send.findViewById(R.id.excharge_send_linear_selectaddress).performClick();
		// A cancelled result with no data leaves the address unset.
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		refused(send, "请选择地址");
		chooseAddress(send, "赵六");
		// no code asked for yet, then a wrong one
		refused(send, "验证码错误");
		send.findViewById(R.id.excharge_send_img_pwd).performClick();
		waitForDialog();
		((EditText) send.findViewById(R.id.excharge_send_edit_pwd)).setText(sms(mobile) + "0");
		refused(send, "验证码错误");
		// the right code: the exchange is posted (the server refuses it: 80 + 20 points are more than the user has)
		((EditText) send.findViewById(R.id.excharge_send_edit_pwd)).setText(sms(mobile));
		// The reset lets the check below see the posting's own dialog.
		ShadowDialog.reset();
		send.findViewById(R.id.excharge_send_btn_excharge).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitForDialog();
		// 80 + 20 = 100 points is more than the user's 0, so the server refuses the exchange and
		// the form stays open.
		assertEquals("积分不足，当前积分0", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		assertEquals(0, user(name).get("score").getAsInt());
	}

	@Test
	public void aReplyThatIsNoJsonIsToldAndTheScreenStays() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		// Each call gives an HttpAddress field, the NOT_JSON reply, the expected 数据异常 text, and
		// the screen action that makes the request.
		AppTestSupport.replying(HttpAddress.class, "URL_GetGoodsInfo", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				return AppTestSupport.start(ExchargeActivity.class, new Intent().putExtra("goodsid", 1));
			}
		});
		AppTestSupport.replying(HttpAddress.class, "URL_GetDeliverAddress", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				return Robolectric.buildActivity(SendAddressChooseActivity.class).setup().get();
			}
		});
		AppTestSupport.replying(HttpAddress.class, "URL_GetSms", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				Activity send = Robolectric.buildActivity(ExchargeSendTypeActivity.class).setup().get();
				send.findViewById(R.id.excharge_send_img_pwd).performClick();
				return send;
			}
		});
	}

	@Test
	public void rechargeCardAddsItsPointsOnce() throws Exception {
		AppTestSupport.backend();
		String name = AppTestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button3).performClick();
		// Runs queued main-thread work so the tab's rows exist before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.selfcenter_linear_recharge).performClick();
		final AccountRechargeActivity recharge = AppTestSupport.follow(main, AccountRechargeActivity.class);
		fillCard(recharge, name, "13900000000", "CZ20140001");
		recharge.findViewById(R.id.account_recharge_btn).performClick();
		AppTestSupport.waitForToast("充值成功，积分增加500，当前积分500");
		assertTrue(recharge.isFinishing());
		// Logging in again refetches the member info, so the personal centre shows the new 500.
		relogin(name);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500", ((TextView) main.findViewById(R.id.selfcenter_text_money)).getText().toString());

		// the same card again, and an unknown one: the server's text, the screen stays
		for (String card : new String[] { "CZ20140001", "CZ99999999" }) {
			AccountRechargeActivity again = Robolectric.buildActivity(AccountRechargeActivity.class).setup().get();
			fillCard(again, name, "13900000000", card);
			again.findViewById(R.id.account_recharge_btn).performClick();
			AppTestSupport.waitForToast("充值卡" + card + "无效或已使用");
			assertFalse(again.isFinishing());
		}
		// The score is still 500, so neither refused card added points.
		assertEquals(500, user(name).get("score").getAsInt());
	}

	@Test
	public void rechargeFieldsAreCheckedInOrder() throws Exception {
		AppTestSupport.backend();
		AccountRechargeActivity recharge = Robolectric.buildActivity(AccountRechargeActivity.class).setup().get();
		// Each step fills one more field and expects the message for the first empty one.
		String[][] steps = { { "", "", "", "请输入昵称" }, { "张三", "", "", "请输入手机号" }, { "张三", "139", "", "请输入充值卡号" } };
		for (String[] step : steps) {
			ShadowDialog.reset();
			fillCard(recharge, step[0], step[1], step[2]);
			recharge.findViewById(R.id.account_recharge_btn).performClick();
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
			// No dialog shows, so the check is made before any request starts.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	private static void sort(MarketActivity market, int view) throws Exception {
		market.findViewById(view).performClick();
		// Waits for the re-sorted list to finish loading.
		waitForDialog();
	}

	/** The goods titles in the list rows, in order, once the list has loaded. */
	private static List<String> titles(final ListView list) throws Exception {
		waitForDialog();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list gets no layout pass of its own here; a 4000-pixel height lets every row
				// become a child.
				list.measure(0, 0);
				list.layout(0, 0, 480, 4000);
				// More than one child means at least one goods row beyond child 0.
				return list.getChildCount() > 1;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < list.getChildCount(); i++) {
			titles.add(text(list.getChildAt(i), R.id.item_excharge_text_title));
		}
		return titles;
	}

	private static void drag(ListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at x 100.
		list.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	/**
	 * Taps the address row, and in the list of the user's addresses the one with this name. Given an
	 * address, the list starts empty: 管理收货地址 is opened, the address added there, and back on the
	 * list it shows.
	 */
	private static void chooseAddress(ExchargeSendTypeActivity send, String name, String... added) throws Exception {
		send.findViewById(R.id.excharge_send_linear_selectaddress).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(send).getNextStartedActivityForResult();
		// The chooser is built from the intent send started for a result, so its result can be
		// handed back.
		ActivityController<SendAddressChooseActivity> chooser = Robolectric.buildActivity(SendAddressChooseActivity.class,
				asked.intent).setup();
		SendAddressChooseActivity choose = chooser.get();
		ListView list = (ListView) choose.findViewById(R.id.address_choice_listview);
		if (added.length > 0) {
			assertEquals(0, rows(list));
			choose.findViewById(R.id.address_btn_handle).performClick();
			AppTestSupport.follow(choose, AddressControlActivity.class);
			// Stopping and restarting the chooser around the HTTP add makes it reload on return.
			chooser.pause().stop();
			addAddress(name, added[0], added[1], added[2], added[3]);
			chooser.restart().resume();
		}
		// Exactly one address must be listed, and its name must match.
		assertEquals(1, rows(list));
		assertEquals(name, text(list.getChildAt(0), R.id.item_address_txt_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Hands the chooser's result code and data back to the form, as the system would.
		shadowOf(send).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private static int rows(ListView list) throws Exception {
		waitForDialog();
		list.measure(0, 0);
		// Lays the list out by hand so getChildCount reflects the loaded rows.
		list.layout(0, 0, 480, 800);
		return list.getChildCount();
	}

	private static void refused(ExchargeSendTypeActivity send, String toast) {
		ShadowDialog.reset();
		// A validation refusal shows only a toast and no dialog.
		send.findViewById(R.id.excharge_send_btn_excharge).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static void fillCard(AccountRechargeActivity recharge, String nickname, String phone, String card) {
		((EditText) recharge.findViewById(R.id.account_recharge_edit_nickname)).setText(nickname);
		((EditText) recharge.findViewById(R.id.account_recharge_edit_phone)).setText(phone);
		((EditText) recharge.findViewById(R.id.account_recharge_edit_number)).setText(card);
	}

	private static void recharge(String card) throws Exception {
		AccountRechargeActivity recharge = Robolectric.buildActivity(AccountRechargeActivity.class).setup().get();
		fillCard(recharge, "me", "13900000000", card);
		recharge.findViewById(R.id.account_recharge_btn).performClick();
		// Waits for the recharge request's dialog to close.
		waitForDialog();
	}

	/** Stores an address for the logged-in user, as the address screen posts it. */
	private static void addAddress(String name, String province, String city, String area, String address) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		String[] keys = { "Uid", "Name", "Province", "City", "Area", "Address", "Code" };
		String[] values = { UserHelpter.getUserId(), name, province, city, area, address, "100000" };
		for (int i = 0; i < keys.length; i++) {
			form.add(new BasicNameValuePair(keys[i], values[i]));
		}
		// The add counts as done only if the reply contains A0001.
		assertTrue(HttpUtility.httpPostString(HttpAddress.URL_AddDeliverAddress, null, form, "utf-8").contains("A0001"));
	}

	/** Logs in again through the login screen, which fetches the member info anew. */
	private static void relogin(String name) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_userid)).setText(name);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("pw123456");
		login.findViewById(R.id.login_imgbtn_login).performClick();
		// Blocks until the login screen finishes.
		AppTestSupport.finished(login);
	}

	private static void waitForDialog() throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// True when no dialog has been shown since the last reset, or when the latest one
				// has closed; only the latest dialog is checked.
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static String text(Object parent, int id) {
		// Looks the id up in an Activity or in a View, so the same helper reads screens and list
		// rows.
		return ((TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id)))
				.getText().toString();
	}
}
