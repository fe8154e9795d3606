/*
 * Covers login, two-step registration and the forgotten-password reset, and calls HttpHelper's
 * member methods directly to set up and check server state. Names and mobile numbers are built
 * from System.nanoTime so that each registration is new. Requests are counted through the
 * MyProgressDialog instances that ShadowDialog has recorded: progress() lists them, waitSent(n)
 * waits for the nth to exist and close, and assertToastAndNothingSent checks that a refused step
 * added none. The picture code comes from Code.getInstance(), and the text-message code comes from
 * AppTestSupport.sms.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvenex.house2014.AppTestSupport.sms;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.selfcenter.ForgetPwdActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.activity.selfcenter.RegsiterActivity;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.Code;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.HttpHelper;
import com.torvenex.house2014.utils.UserHelpter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Login, registration and the forgotten password; and HttpHelper's member calls. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	/**
	 * A0001 is the code these tests treat as success for registration and login.
	 */
	@Test
	public void httpHelperRegistersLogsInAndReadsTheNewMember() {
		AppTestSupport.backend();
		String name = unique("h"), mobile = mobile();
		assertEquals("A0001", HttpHelper.registerUserInfo(mobile, name, "pw1").optString("code"));
		JSONObject login = HttpHelper.userLogin(name, "pw1");
		assertEquals("A0001", login.optString("code"));
		// The uid returned by login is the key for reading the member back, and the member's
		// details sit under info.
		JSONObject info = HttpHelper.getUserInfo(login.optString("uid")).optJSONObject("info");
		assertEquals(name, info.optString("username"));
		assertEquals(mobile, info.optString("mobilenum"));
	}

	@Test
	public void newUserRegistersFromTheLoginScreen() throws Exception {
		AppTestSupport.backend();
		LoginActivity login = openLogin();
		RegsiterActivity reg = openRegister(login);
		passMobileStep(reg, mobile());
		String name = unique("r");
		fillForm(reg, name, "pw1", "pw1");
		// Success finishes only the registration screen, and the login screen beneath it stays
		// open.
		AppTestSupport.waitForToast("注册成功，请登录！");
		assertTrue(reg.isFinishing());
		assertFalse(login.isFinishing());
		assertEquals("A0001", HttpHelper.userLogin(name, "pw1").optString("code"));
	}

	/**
	 * Registers, then tears the screen down before the reply is handled. The member must still be
	 * created on the server.
	 */
	@Test
	public void registrationAnsweredAfterTheScreenWentAwayIsDropped() throws Exception {
		AppTestSupport.backend();
		ActivityController<RegsiterActivity> screen = Robolectric.buildActivity(RegsiterActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		passMobileStep(screen.get(), mobile());
		String name = unique("d");
		fillForm(screen.get(), name, "pw1", "pw1");
		// Pause, stop and destroy run in lifecycle order, so the reply later meets an activity
		// that has already been destroyed.
		screen.pause().stop().destroy();
		// progress().size() is read now, so this waits for the dialog of the registration just
		// sent to close.
		waitSent(progress().size());
		assertEquals("A0001", HttpHelper.userLogin(name, "pw1").optString("code"));
	}

	@Test
	public void registerChecksEachFieldAndCodeAndTheServerRefusesATakenName() throws Exception {
		AppTestSupport.backend();
		RegsiterActivity reg = openRegister(openLogin());
		String mobile = mobile();
		// sent is the baseline request count; each refused step must leave it unchanged.
		int sent = progress().size();
		click(reg, R.id.register_imgbtn_next);
		assertToastAndNothingSent("请输入手机号", sent);
		text(reg, R.id.register_et_mobilenum, mobile);
		// A wrong picture code blocks both the text-message request and the next step.
		text(reg, R.id.register_et_picauthcode, "wrong");
		click(reg, R.id.register_img_getauthcode);
		assertToastAndNothingSent("图形验证码错误", sent);
		click(reg, R.id.register_imgbtn_next);
		assertToastAndNothingSent("图形验证码错误", sent);
		text(reg, R.id.register_et_picauthcode, Code.getInstance().getCode());
		click(reg, R.id.register_img_getauthcode);
		// The right picture code sends exactly one request, so the baseline moves up by one.
		waitSent(++sent);
		// Appending a digit to the real code makes the text-message code wrong while the picture
		// code stays right.
		text(reg, R.id.register_et_authcode, sms(mobile) + "9");
		click(reg, R.id.register_imgbtn_next);
		assertToastAndNothingSent("验证码错误", sent);

		// a new picture code makes the old one wrong
		click(reg, R.id.register_img_picgetauthcode);
		// The correct text-message code is still refused, because the picture code typed earlier
		// no longer matches the new picture.
		text(reg, R.id.register_et_authcode, sms(mobile));
		click(reg, R.id.register_imgbtn_next);
		assertToastAndNothingSent("图形验证码错误", sent);

		passMobileStep(reg, mobile);
		// passMobileStep sent another request, so the baseline is read again before the form
		// checks.
		sent = progress().size();
		// The form checks name, password and confirmation in that order, then checks that the two
		// passwords match.
		fillForm(reg, "", "pw1", "pw1");
		assertToastAndNothingSent("用户名不能为空!", sent);
		fillForm(reg, "x", "", "pw1");
		assertToastAndNothingSent("密码不能为空!", sent);
		fillForm(reg, "x", "pw1", "");
		assertToastAndNothingSent("确认密码不能为空!", sent);
		fillForm(reg, "x", "pw1", "pw2");
		assertToastAndNothingSent("两次输入密码不一致!", sent);

		String taken = unique("t");
		// The name is registered first by a direct call with another password. The form's attempt
		// then fails, and the first password still logs in.
		HttpHelper.registerUserInfo(mobile(), taken, "other");
		fillForm(reg, taken, "pw1", "pw1");
		AppTestSupport.waitForToast("注册失败！");
		assertFalse(reg.isFinishing());
		assertEquals("A0001", HttpHelper.userLogin(taken, "other").optString("code"));
	}

	@Test
	public void loginStoresTheMemberAndThePersonalTabShowsIt() throws Exception {
		AppTestSupport.backend();
		String name = unique("l");
		HttpHelper.registerUserInfo(mobile(), name, "pw1");
		final LoginActivity login = openLogin();
		logIn(login, name, "pw1");
		// A successful login finishes the login screen and starts MainActivity.
		AppTestSupport.finished(login);
		// The stored uid is the one the server returns for this member.
		assertEquals(HttpHelper.userLogin(name, "pw1").optString("uid"), UserHelpter.getUserId());
		assertEquals(name, UserHelpter.getUserInfo().optString("username"));
		MainActivity main = AppTestSupport.follow(login, MainActivity.class);
		main.findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// button3 turns the pager to page 2, the personal tab, which shows the stored user's name.
		assertEquals(2, main.getViewPager().getCurrentItem());
		assertEquals(name, ((TextView) main.findViewById(R.id.selfcenter_txt_name)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefusedAndGuestLoginStoresNothing() throws Exception {
		AppTestSupport.backend();
		String name = unique("w");
		HttpHelper.registerUserInfo(mobile(), name, "pw1");
		LoginActivity login = openLogin();
		// With both fields empty, the screen refuses before sending any request.
		click(login, R.id.login_imgbtn_login);
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		logIn(login, name, "pw2");
		AppTestSupport.waitForToast("登陆失败，请重试！");
		assertFalse(login.isFinishing());
		// A failed login leaves the stored user id empty.
		assertEquals("", UserHelpter.getUserId());

		// Guest login finishes the screen and opens MainActivity without storing any member.
		click(login, R.id.login_imgbtn_guestlogin);
		assertTrue(login.isFinishing());
		AppTestSupport.follow(login, MainActivity.class);
		assertNull(UserHelpter.getUserInfo());
	}

	@Test
	public void forgotPasswordSetsANewOneThroughTheSmsCode() throws Exception {
		AppTestSupport.backend();
		String name = unique("f"), mobile = mobile();
		HttpHelper.registerUserInfo(mobile, name, "old1");
		LoginActivity login = openLogin();
		click(login, R.id.login_tv_forgotpwd);
		final ForgetPwdActivity forget = AppTestSupport.follow(login, ForgetPwdActivity.class);
		text(forget, R.id.forget_pwd_edit_phone, mobile);
		text(forget, R.id.forget_pwd_edit_picyanzheng, "wrong");
		int sent = progress().size();
		// A wrong picture code is refused before any text-message request is made.
		click(forget, R.id.forget_pwd_img_yanzheng);
		assertToastAndNothingSent("图形验证码错误", sent);

		text(forget, R.id.forget_pwd_edit_picyanzheng, Code.getInstance().getCode());
		click(forget, R.id.forget_pwd_img_yanzheng);
		waitSent(sent + 1);
		// Waiting until the code button reads 59 shows the screen has reacted to the sent code
		// before the form is filled.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "59".equals(((TextView) forget.findViewById(R.id.forget_pwd_img_yanzheng)).getText().toString());
			}
		});
		text(forget, R.id.forget_pwd_edit_yanzheng, sms(mobile) + "1");
		text(forget, R.id.forget_pwd_edit_newpwd, "new1");
		text(forget, R.id.forget_pwd_edit_newpwd_again, "new2");
		click(forget, R.id.forget_pwd_btn_submit);
		// A wrong text-message code is refused by the screen, and the request count stays at sent
		// + 1.
		assertToastAndNothingSent("验证码错误", sent + 1);
		text(forget, R.id.forget_pwd_edit_yanzheng, sms(mobile));
		click(forget, R.id.forget_pwd_btn_submit);
		assertToastAndNothingSent("两次密码输入不一致", sent + 1);
		text(forget, R.id.forget_pwd_edit_newpwd_again, "new1");
		click(forget, R.id.forget_pwd_btn_submit);
		AppTestSupport.waitForToast("密码已重置");
		assertTrue(forget.isFinishing());
		// After the reset the new password logs in and the old one no longer does.
		assertEquals("A0001", HttpHelper.userLogin(name, "new1").optString("code"));
		assertFalse("A0001".equals(HttpHelper.userLogin(name, "old1").optString("code")));
	}

	/**
	 * The text-message request gets the NOT_JSON reply while the screen is expected to toast 数据异常.
	 */
	@Test
	public void codeReplyThatIsNoJsonIsToldAndTheScreenStays() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.replying(HttpAddress.class, "URL_GetSms", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
				text(forget, R.id.forget_pwd_edit_phone, mobile());
				text(forget, R.id.forget_pwd_edit_picyanzheng, Code.getInstance().getCode());
				click(forget, R.id.forget_pwd_img_yanzheng);
				return forget;
			}
		});
	}

	/**
	 * Appends System.nanoTime in base 36. For example, 1000 becomes "rs", giving "hrs" with prefix
	 * "h".
	 */
	private static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/**
	 * Keeps the last eight digits of nanoTime, with leading zeros, after "138". Adding 100000000
	 * forces nine digits and substring(1) drops the added 1. For example, 42 becomes 100000042,
	 * then 00000042, giving 13800000042.
	 */
	private static String mobile() {
		return "138" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
	}

	/** The personal tab with no stored user opens the login screen. */
	private static LoginActivity openLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No member is stored, so the personal tab starts LoginActivity, and follow builds it.
		main.findViewById(R.id.button3).performClick();
		return AppTestSupport.follow(main, LoginActivity.class);
	}

	private static RegsiterActivity openRegister(LoginActivity login) throws Exception {
		click(login, R.id.login_tv_register);
		RegsiterActivity reg = AppTestSupport.follow(login, RegsiterActivity.class);
		// Idling runs the work the registration screen posted on start, before its fields are
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		return reg;
	}

	private static void logIn(LoginActivity login, String name, String pwd) {
		text(login, R.id.login_et_userid, name);
		text(login, R.id.login_et_pwd, pwd);
		click(login, R.id.login_imgbtn_login);
	}

	/** Mobile number, the picture code shown, the sms code asked for and received, next. */
	private static void passMobileStep(RegsiterActivity reg, String mobile) throws Exception {
		text(reg, R.id.register_et_mobilenum, mobile);
		text(reg, R.id.register_et_picauthcode, Code.getInstance().getCode());
		click(reg, R.id.register_img_getauthcode);
		// Waits for the text-message request's dialog to close before the received code is typed
		// in.
		waitSent(progress().size());
		text(reg, R.id.register_et_authcode, sms(mobile));
		click(reg, R.id.register_imgbtn_next);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fills the second step and clicks register. Empty strings are passed through so that each
	 * field check can be hit.
	 */
	private static void fillForm(RegsiterActivity reg, String name, String pwd, String again) {
		text(reg, R.id.register_et_userid, name);
		text(reg, R.id.register_et_pwd, pwd);
		text(reg, R.id.register_et_repwd, again);
		click(reg, R.id.register_imgbtn_register);
	}

	/** The progress dialogs shown so far: each request of these screens shows one first. */
	private static List<Dialog> progress() {
		List<Dialog> out = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof MyProgressDialog) {
				out.add(d);
			}
		}
		return out;
	}

	/** Waits until n progress dialogs were shown and the last is closed (its reply handled). */
	private static void waitSent(final int n) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> shown = progress();
				// n must be at least 1: with n 0 and no dialogs shown, get(-1) would be evaluated
				// and throw.
				return shown.size() == n && !shown.get(n - 1).isShowing();
			}
		});
	}

	private static void assertToastAndNothingSent(String toast, int sent) {
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(sent, progress().size());
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
