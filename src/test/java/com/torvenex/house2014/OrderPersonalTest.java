/*
 * Robolectric tests that drive the orders tab and the personal centre of MainActivity against the
 * stub backend, which AppTestSupport.backend() sets up at the start of every test. Orders are
 * booked straight over HttpHelper, and each row is then read by building its view from the list
 * adapter. Tapping an open order gives a MyDialog: submitBtn dismisses it and cancleBtn sends the
 * cancel. progress() counts MyProgressDialogs to tell whether a request went out. The
 * personal-centre tests log a member in, either through LoginActivity or by saving user info with
 * UserHelpter. They then check the shown fields, the level icons, the rows' target screens and
 * quitting.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.selfcenter.AccountControlActivity;
import com.torvenex.house2014.activity.selfcenter.AccountRechargeActivity;
import com.torvenex.house2014.activity.selfcenter.AddressControlActivity;
import com.torvenex.house2014.activity.selfcenter.ContractChangeActivity;
import com.torvenex.house2014.activity.selfcenter.HouseCertificationActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.ui.MyDialog;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** The orders tab and the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class OrderPersonalTest {

	@Test
	public void ordersListAndAnOpenOneIsCancelledOnConfirm() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		book("家政保洁", "2014-06-01 09:00");
		book("管道疏通", "2014-06-02 09:00");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button2).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		AppTestSupport.waitIdle();
		List<String> newest = row(list, 0);
		// The first text is the booking time, which the test does not fix, so only its yyyy-MM-dd
		// HH:mm shape is checked.
		assertTrue(newest.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Texts 1 to 4 are community, type, time range and state; the second booking comes first,
		// so the list is newest first.
		assertEquals(Arrays.asList("阳光小区", "管道疏通", "2014-06-02 09:00至2014-06-02 10:00", "待处理"),
				newest.subList(1, 5));
		assertEquals("家政保洁", row(list, 1).get(2));

		// the dialog's texts take 80% of the screen width; 取消 closes it and sends nothing
		MyDialog ask = tap(list, 1);
		assertEquals(Arrays.asList("提示", "确定要取消订单吗?", "取消", "确定"), AppTestSupport.texts(ask.getWindow().getDecorView()));
		// Max width is (int)(widthPixels * 0.8); a 480-pixel-wide screen, for example, gives 384.
		assertEquals((int) (main.getResources().getDisplayMetrics().widthPixels * 0.8),
				((TextView) ask.findViewById(R.id.contentTextView)).getMaxWidth());
		// This counts progress dialogs ever shown, not just open ones, so an unchanged count after
		// the click means no request started.
		int sent = progress();
		ask.findViewById(R.id.submitBtn).performClick();
		assertFalse(ask.isShowing());
		assertEquals(sent, progress());
		// A fresh tap opens a new dialog; cancleBtn confirms, and the list reloads with the
		// cancelled state.
		tap(list, 1).findViewById(R.id.cancleBtn).performClick();
		AppTestSupport.waitIdle();
		assertEquals(Arrays.asList("管道疏通", "待处理"), typeAndState(list, 0));
		assertEquals(Arrays.asList("家政保洁", "预约取消"), typeAndState(list, 1));
	}

	@Test
	public void filtersAskForTheirStateAndClosedOrdersOpenNoDialog() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		book("家政保洁", "2014-06-01 09:00");
		book("管道疏通", "2014-06-02 09:00");
		book("搬家服务", "2014-06-03 09:00");
		// the property office finished the first one
		JsonElement orders = BackendServer.running.db.get("orders");
		// size() - 3 is the first of the three bookings just appended; the state is set directly
		// in the stub's database.
		orders.getAsJsonArray().get(orders.getAsJsonArray().size() - 3).getAsJsonObject().addProperty("state", "已完成");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button2).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		AppTestSupport.waitIdle();
		// Newest first, row 1 is 管道疏通, which now becomes 预约取消.
		tap(list, 1).findViewById(R.id.cancleBtn).performClick();
		AppTestSupport.waitIdle();

		// orderBy2 lists only closed orders: the cancelled one and the completed one.
		main.findViewById(R.id.orderBy2).performClick();
		AppTestSupport.waitIdle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList("管道疏通", "预约取消"), typeAndState(list, 0));
		assertEquals(Arrays.asList("家政保洁", "已完成"), typeAndState(list, 1));
		for (int i = 0; i < 2; i++) {
			// Tapping a closed order must open no dialog, so the latest dialog stays the same
			// object.
			Dialog before = ShadowDialog.getLatestDialog();
			list.performItemClick(null, i, 0);
			assertTrue(before == ShadowDialog.getLatestDialog());
		}

		// orderBy3 lists only pending orders, leaving just 搬家服务.
		main.findViewById(R.id.orderBy3).performClick();
		AppTestSupport.waitIdle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("搬家服务", "待处理"), typeAndState(list, 0));
		// after a cancel the list reloads with the same filter
		tap(list, 0).findViewById(R.id.cancleBtn).performClick();
		AppTestSupport.waitIdle();
		// Cancelling the only pending order empties the reloaded list, and the list's empty view
		// shows.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());

		main.findViewById(R.id.orderBy1).performClick();
		AppTestSupport.waitIdle();
		// orderBy1 lists all three orders whatever their state.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void personalCentreShowsTheMemberOpensItsRowsAndQuits() throws Exception {
		AppTestSupport.backend();
		// A base-36 nanoTime suffix gives each run its own user name.
		String name = "p" + Long.toString(System.nanoTime(), 36);
		// nanoTime % 1e8 + 1e8 is a 9-digit number starting with 1, and substring(1) leaves 8
		// zero-padded digits; a remainder of 42 gives 100000042, then 00000042, then 13900000042.
		HttpHelper.registerUserInfo("139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1), name, "pw1");
		String uid = HttpHelper.userLogin(name, "pw1").optString("uid");
		List<NameValuePair> owner = new ArrayList<NameValuePair>();
		// Hn is empty; posting this owner record is what gives the member the yezhu icon and the
		// address line checked below.
		for (String[] kv : new String[][] { { "Uid", uid }, { "Name", "陈静" }, { "Idnumber", "320102199007072222" },
				{ "Pname", "阳光小区" }, { "Ld", "3" }, { "Dy", "2" }, { "Hn", "" } }) {
			owner.add(new BasicNameValuePair(kv[0], kv[1]));
		}
		com.olive.tools.HttpUtility.httpPostString(HttpAddress.URL_AddOwner, null, owner, "utf-8");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_userid)).setText(name);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("pw1");
		login.findViewById(R.id.login_imgbtn_login).performClick();
		// personal() waits for the login to finish before the tab is opened.
		final MainActivity main = personal(login);

		assertEquals(Arrays.asList(name, "0", "阳光小区323-202"), Arrays.asList(text(main, R.id.selfcenter_txt_name),
				text(main, R.id.selfcenter_text_money), text(main, R.id.selfcenter_address)));
		assertEquals(Arrays.asList(R.id.selfcenter_icon_yezhu), icons(main));
		final ImageView head = (ImageView) main.findViewById(R.id.selfcenter_img_head);
		// The head image starts as the loading_icon placeholder; waiting until it changes shows
		// that the picture was fetched.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.loading_icon;
			}
		});
		assertTrue(head.getDrawable().getIntrinsicWidth() > 0);

		// Each personal-centre row id is paired with the activity its click must start.
		Object[][] rows = { { R.id.selfcenter_linear_account, AccountControlActivity.class },
				{ R.id.selfcenter_linear_contract, ContractChangeActivity.class },
				{ R.id.selfcenter_linear_address, AddressControlActivity.class },
				{ R.id.selfcenter_linear_certification, HouseCertificationActivity.class },
				{ R.id.selfcenter_linear_recharge, AccountRechargeActivity.class } };
		for (Object[] r : rows) {
			main.findViewById((Integer) r[0]).performClick();
			// getNextStartedActivity pops the queue, so each iteration sees only the activity its
			// own click started.
			assertEquals(((Class<?>) r[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Quitting clears the stored user id and info, finishes main and starts LoginActivity.
		main.findViewById(R.id.selfcenter_btn_quit).performClick();
		assertEquals("", UserHelpter.getUserId());
		assertNull(UserHelpter.getUserInfo());
		assertTrue(main.isFinishing());
		AppTestSupport.follow(main, LoginActivity.class);
	}

	@Test
	public void eachMemberTypeShowsOnlyItsOwnLevelIcon() throws Exception {
		AppTestSupport.backend();
		int[][] cases = { { 1, R.id.selfcenter_icon_putong }, { 3, R.id.selfcenter_icon_yezhu }, { 4, R.id.selfcenter_icon_vip } };
		for (int[] c : cases) {
			// The member is saved locally without any login; the personal tab reads membertype
			// from this saved info, and backend() returns the base URL the picture path hangs off.
			UserHelpter.saveUserInfo(new JSONObject().put("username", "m" + c[0]).put("score", 5)
					.put("pic", AppTestSupport.backend() + "pic/m.png").put("membertype", c[0]));
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.button3).performClick();
			assertEquals("m" + c[0], text(main, R.id.selfcenter_txt_name));
			assertEquals(Arrays.asList(c[1]), icons(main));
		}
	}

	/** Books a service as the service screen posts it, for the logged-in user. */
	private static void book(String type, String start) {
		// The end time swaps "09:" for "10:", so 2014-06-01 09:00 ends at 2014-06-01 10:00; this
		// only works for starts at 09:.
		HttpHelper.postHouseService(UserHelpter.getUserId(), "阳光小区", start, start.replace("09:", "10:"), type,
				"3", "2", "3-201", "13800000000");
	}

	/** Waits for the login to open MainActivity, and shows its personal tab. */
	private static MainActivity personal(final LoginActivity login) throws Exception {
		// Blocks until the login screen finishes, then takes the MainActivity it started.
		AppTestSupport.finished(login);
		MainActivity main = AppTestSupport.follow(login, MainActivity.class);
		main.findViewById(R.id.button3).performClick();
		// Runs queued main-thread work so the personal tab has filled its views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static List<Integer> icons(Activity a) {
		List<Integer> shown = new ArrayList<Integer>();
		// The visible icons are returned in this fixed order, so one visible icon gives a
		// one-element list.
		for (int id : new int[] { R.id.selfcenter_icon_putong, R.id.selfcenter_icon_yezhu, R.id.selfcenter_icon_vip }) {
			if (a.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.add(id);
			}
		}
		return shown;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> row(ListView list, int i) {
		// A null convertView builds a fresh row from the adapter, so rows can be read without
		// laying out the list.
		return AppTestSupport.texts(list.getAdapter().getView(i, null, list));
	}

	private static List<String> typeAndState(ListView list, int i) {
		List<String> texts = row(list, i);
		// Text 2 is the service type and text 4 the state.
		return Arrays.asList(texts.get(2), texts.get(4));
	}

	/** Taps the order and returns the dialog it opens. */
	private static MyDialog tap(ListView list, int i) {
		list.performItemClick(null, i, 0);
		// If the tap opens nothing, this returns whatever dialog was shown last.
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	private static int progress() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof MyProgressDialog) {
				n++;
			}
		}
		return n;
	}
}
