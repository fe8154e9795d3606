/*
 * Drives the self-centre screens under Robolectric against a running backend, and each test first
 * starts that backend and logs in a fresh user through AppTestSupport. Screens are reached the way
 * a user would reach them: openRow builds MainActivity, opens the personal tab and clicks a row,
 * and AppTestSupport.follow starts the activity the last screen asked for. Each check looks at
 * three things: the toast text, whether the screen finishes, and what the backend now holds, read
 * back through HttpHelper. Replies arrive on background threads, so any step that sends a request
 * is followed by waitIdle or waitForToast rather than a single looper idle.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.selfcenter.AccountControlActivity;
import com.torvenex.house2014.activity.selfcenter.AccountSaftActivity;
import com.torvenex.house2014.activity.selfcenter.ContractChangeActivity;
import com.torvenex.house2014.activity.selfcenter.DetailAddressChooseActivity;
import com.torvenex.house2014.activity.selfcenter.EmailEditActivity;
import com.torvenex.house2014.activity.selfcenter.HouseAddActivity;
import com.torvenex.house2014.activity.selfcenter.HouseCertificationActivity;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The account and its password, changing the phone number, and house certification. */
@RunWith(RobolectricTestRunner.class)
public class AccountHouseTest {

	/**
	 * The first submit uses an old password that only the server can reject, so the test waits for
	 * the toast instead of checking it right after the click.
	 */
	@Test
	public void passwordChangeKeepsTheScreenOnAWrongOldOneAndLogsInWithTheNewOne() throws Exception {
		AppTestSupport.backend();
		String name = AppTestSupport.login();
		AccountSaftActivity safe = openPassword();
		fill(safe, "wrong1", "new123", "new123");
		AppTestSupport.waitForToast("原密码错误");
		assertFalse(safe.isFinishing());
		fill(safe, "pw123456", "new123", "new123");
		AppTestSupport.waitForToast("密码修改成功");
		assertTrue(safe.isFinishing());
		// The test treats A0001 as the login reply's success code: the new password must log in
		// and the old one must no longer do so.
		assertEquals("A0001", HttpHelper.userLogin(name, "new123").optString("code"));
		assertFalse("A0001".equals(HttpHelper.userLogin(name, "pw123456").optString("code")));
	}

	@Test
	public void passwordChecksComeInOrderAndSendNothing() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		AccountSaftActivity safe = openPassword();
		// Each row holds old, new and repeat values, then the expected toast. Every row fills one
		// more field than the one before, so each check is reached only after the earlier ones
		// pass; for example, row two fills only the old password and must stop at the missing new
		// one.
		String[][] cases = { { "", "", "", "请输入旧密码" }, { "old", "", "", "请输入新密码" },
				{ "old", "new", "", "请再次输入新密码" }, { "old", "new", "new2", "两次密码输入不一致" } };
		for (String[] c : cases) {
			// Clearing dialogs first means a null latest dialog shows the click opened no request
			// progress dialog, so nothing was sent.
			ShadowDialog.reset();
			fill(safe, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertEquals(null, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void safeEmailIsStoredAndShownAsTheBindingState() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		ActivityController<AccountControlActivity> account = openRow(R.id.selfcenter_linear_account, AccountControlActivity.class);
		// A newly registered user has no email bound, so the state starts as the unbound text.
		assertEquals("未绑定", text(account.get(), R.id.account_text_bindingstate));
		account.get().findViewById(R.id.account_linear_email).performClick();
		EmailEditActivity email = AppTestSupport.follow(account.get(), EmailEditActivity.class);
		email.findViewById(R.id.email_btn_submit).performClick();
		assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());
		((EditText) email.findViewById(R.id.email_edit)).setText("me@house.cn");
		// The account screen is paused while the email screen submits and resumed after it, so the
		// new address has to appear through the resume path.
		account.pause();
		email.findViewById(R.id.email_btn_submit).performClick();
		// A valid address finishes the email screen right after the click, with no wait for a
		// reply.
		assertTrue(email.isFinishing());
		account.resume();
		assertEquals("me@house.cn", text(account.get(), R.id.account_text_bindingstate));
	}

	@Test
	public void changePhoneChecksTheSmsCodeAndPostsTheNewNumber() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		final ContractChangeActivity change = openRow(R.id.selfcenter_linear_contract, ContractChangeActivity.class).get();
		// The phone field starts with the logged-in user's stored mobile number.
		assertEquals(UserHelpter.getUserInfo().optString("mobilenum"), text(change, R.id.contract_edit_phone));
		// nanoTime mod 10^8 plus 10^8 gives a 9-digit value starting with 1, and dropping that 1
		// leaves 8 digits with leading zeros kept. For example, 12345 becomes 100012345 and then
		// 00012345, so the number is 13700012345. Repeated runs get different numbers.
		String mobile = "137" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
		((EditText) change.findViewById(R.id.contract_edit_phone)).setText(mobile);
		// Requests an sms code for the new number; waitIdle lets that request finish before the
		// code is read from the backend's state.
		change.findViewById(R.id.contract_img_yanzhen).performClick();
		AppTestSupport.waitIdle();
		String sms = AppTestSupport.sms(mobile);
		ShadowDialog.reset();
		save(change, "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Appending a digit makes a code that cannot match. The null dialog check afterwards shows
		// that neither the empty code nor the wrong code sent a request.
		save(change, sms + "1");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		save(change, sms);
		AppTestSupport.waitForToast("联系电话已改为" + mobile);
		assertTrue(change.isFinishing());
		// Reads the number back from the backend rather than from the screen, to prove it was
		// saved.
		assertEquals(mobile, HttpHelper.getUserInfo(UserHelpter.getUserId()).optJSONObject("info").optString("mobilenum"));
	}

	@Test
	public void houseCertificationAddsAnOwnerWithAnEstateFromTheAllEstatesList() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		ActivityController<HouseCertificationActivity> houses = openRow(R.id.selfcenter_linear_certification,
				HouseCertificationActivity.class);
		ListView list = (ListView) houses.get().findViewById(R.id.house_listview);
		AppTestSupport.waitIdle();
		// A new user owns no houses, so the list loaded at start is empty.
		assertEquals(0, list.getAdapter().getCount());
		houses.get().findViewById(R.id.house_linear_add).performClick();
		final HouseAddActivity add = AppTestSupport.follow(houses.get(), HouseAddActivity.class);
		// Stopping the list while the add screen is in front lets restart().resume() later take
		// the list's return path.
		houses.pause().stop();
		add.findViewById(R.id.house_btn_save).performClick();
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
		// the chooser left with the back key answers with no data
		add.findViewById(R.id.house_linear_select_area).performClick();
		// Returning RESULT_CANCELED with null data, as the back key does, must leave the estate
		// text empty.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("", text(add, R.id.house_text_area));

		add.findViewById(R.id.house_linear_select_area).performClick();
		Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
		// The request must carry type 2, and the chooser started with this same intent is the one
		// that lists the estates checked below.
		assertEquals(2, ask.getIntExtra("type", -1));
		DetailAddressChooseActivity choose = AppTestSupport.start(DetailAddressChooseActivity.class, ask);
		AppTestSupport.waitIdle();
		ListView estates = (ListView) choose.findViewById(R.id.listView1);
		// The backend's list has four rows, and position 1 holds the estate picked next.
		assertEquals(4, estates.getAdapter().getCount());
		assertEquals(Arrays.asList("阳光小区"), AppTestSupport.texts(estates.getAdapter().getView(1, null, estates)));
		estates.performItemClick(null, 1, 0);
		assertTrue(choose.isFinishing());
		// The chooser's result code and intent are handed to the add screen by hand, together with
		// the request intent it was started for.
		shadowOf(add).receiveResult(ask, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("阳光小区", text(add, R.id.house_text_area));

		add.findViewById(R.id.house_btn_save).performClick();
		// Save checks its fields in order (estate, owner name, then ID card), and the first
		// missing one stops it with its own toast.
		assertEquals("请输入户主姓名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.house_edit_owner_name)).setText("刘洋");
		add.findViewById(R.id.house_btn_save).performClick();
		assertEquals("请输入户主身份证", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.house_edit_owner_idcard)).setText("320102198206061111");
		add.findViewById(R.id.house_btn_save).performClick();
		// The success toast joins the estate name with a house number the test never enters.
		AppTestSupport.waitForToast("认证成功：阳光小区3-201");
		assertTrue(add.isFinishing());

		// back on the list it is shown
		houses.restart().resume();
		AppTestSupport.waitIdle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("阳光小区", "3-201"), AppTestSupport.texts(list.getAdapter().getView(0, null, list)));
	}

	@Test
	public void aReplyThatIsNoJsonIsToldAndTheScreenStays() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.login();
		AppTestSupport.replying(HttpAddress.class, "URL_UpdatePassWord", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() throws Exception {
				AccountSaftActivity safe = openPassword();
				fill(safe, "pw123456", "new123", "new123");
				return safe;
			}
		});
		AppTestSupport.replying(HttpAddress.class, "URL_GetSms", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				Activity change = openRow(R.id.selfcenter_linear_contract, ContractChangeActivity.class).get();
				change.findViewById(R.id.contract_img_yanzhen).performClick();
				return change;
			}
		});
		AppTestSupport.replying(HttpAddress.class, "URL_GetOwner", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				return openRow(R.id.selfcenter_linear_certification, HouseCertificationActivity.class).get();
			}
		});
		AppTestSupport.replying(HttpAddress.class, "URL_AddOwner", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				// Built directly with no list screen behind it, because only its save request
				// matters here.
				HouseAddActivity add = Robolectric.buildActivity(HouseAddActivity.class).setup().get();
				add.findViewById(R.id.house_linear_select_area).performClick();
				// Returns an estate name as the chooser would, which skips the chooser screen.
				shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 0,
						new Intent().putExtra("itemName", "阳光小区"));
				((EditText) add.findViewById(R.id.house_edit_owner_name)).setText("刘洋");
				((EditText) add.findViewById(R.id.house_edit_owner_idcard)).setText("320102198206061111");
				add.findViewById(R.id.house_btn_save).performClick();
				return add;
			}
		});
	}

	/** The personal tab of a new MainActivity, then the row; the screen it starts. */
	private static <T extends Activity> ActivityController<T> openRow(int row, Class<T> cls) {
		// A new MainActivity on every call, so no tab state carries over between calls.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With a stored login, button3 turns the page instead of starting LoginActivity, and
		// idling the looper lets that finish before the row is clicked.
		main.findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fails at once if the row starts a different screen than expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static AccountSaftActivity openPassword() throws Exception {
		AccountControlActivity account = openRow(R.id.selfcenter_linear_account, AccountControlActivity.class).get();
		account.findViewById(R.id.account_linear_pwd).performClick();
		return AppTestSupport.follow(account, AccountSaftActivity.class);
	}

	/**
	 * Sets all three fields before submitting, so each call leaves the form in exactly the given
	 * state.
	 */
	private static void fill(AccountSaftActivity safe, String old, String pwd, String again) {
		((EditText) safe.findViewById(R.id.account_safe_edit_oldpwd)).setText(old);
		((EditText) safe.findViewById(R.id.account_safe_edit_newpwd)).setText(pwd);
		((EditText) safe.findViewById(R.id.account_safe_edit_newpwd_again)).setText(again);
		safe.findViewById(R.id.account_safe_btn_submit).performClick();
	}

	/**
	 * Sets only the sms code; the phone number stays as it was set earlier.
	 */
	private static void save(ContractChangeActivity change, String code) {
		((EditText) change.findViewById(R.id.contract_edit_pwd)).setText(code);
		change.findViewById(R.id.contract_btn_save).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
