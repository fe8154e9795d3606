package com.torvenex.house2014;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/**
 * Shared by the tests and the host runner: the backend stand-in, started once per JVM before the
 * app's HttpHelper reads its address, and ways to wait for the app's background work.
 */
public class AppTestSupport {
	public static final String URL_PROPERTY = "house2014.url_base";

	static {
		backend();
	}

	/**
	 * Starts the backend stand-in once per Robolectric sandbox (each loads the app's classes anew)
	 * and points HttpHelper.URL_BASE at it before HttpHelper is loaded there.
	 */
	public static synchronized String backend() {
		if (BackendServer.running == null) {
			try {
				System.setProperty(URL_PROPERTY, BackendServer.start(0).baseUrl());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return BackendServer.running.baseUrl();
	}

	/**
	 * Registers a new member on the backend stand-in and logs in as it through LoginActivity, as a
	 * user would; returns the user name (its password is "pw123456").
	 */
	public static String login() throws Exception {
		final String name = "user" + Long.toString(System.nanoTime(), 36);
		String mobile = "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
		HttpHelper.registerUserInfo(mobile, name, "pw123456");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_userid)).setText(name);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("pw123456");
		login.findViewById(R.id.login_imgbtn_login).performClick();
		finished(login);
		shadowOf(login).getNextStartedActivity();
		return name;
	}

	/** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the screen is finishing. */
	public static void finished(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** The member the backend stand-in stored under this user name. */
	public static JsonObject user(String name) {
		for (JsonElement u : BackendServer.running.db.getAsJsonArray("users")) {
			if (name.equals(u.getAsJsonObject().get("username").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		throw new AssertionError("no user " + name);
	}

	public static String uid(String name) {
		return user(name).get("uid").getAsString();
	}

	/** The rows of a table of the stand-in's state whose key holds the value (e.g. a member's orders). */
	public static List<JsonObject> stored(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement row : BackendServer.running.db.getAsJsonArray(table)) {
			if (value.equals(row.getAsJsonObject().get(key).getAsString())) {
				out.add(row.getAsJsonObject());
			}
		}
		return out;
	}

	/** The sms code the stand-in last sent to this number, as the user's phone shows it. */
	public static String sms(String mobile) {
		return BackendServer.running.db.getAsJsonObject("sms").get(mobile).getAsString();
	}

	/** Waits until every request's progress dialog is closed. */
	public static void waitIdle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof MyProgressDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Waits until a toast with this text is shown. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A path the stand-in answers with a picture: a reply that is no JSON, as an error page is. */
	public static final String NOT_JSON = "pic/error.png";
	/** A path the stand-in doesn't know: its reply is an error object with code and msg only. */
	public static final String ERROR_REPLY = "none.ashx";

	/**
	 * Runs the step, which makes the screen send a request, while the request address in this static
	 * field of the holder points at path on the stand-in; then waits for the screen to tell what told
	 * says (when not null), checks that it stays, and puts the address back; returns the screen.
	 */
	public static Activity replying(Class<?> holder, String field, String path, String told, Callable<Activity> step) throws Exception {
		java.lang.reflect.Field f = holder.getDeclaredField(field);
		f.setAccessible(true);
		Object url = f.get(null);
		f.set(null, backend() + path);
		try {
			ShadowToast.reset();
			Activity screen = step.call();
			waitIdle();
			if (told != null) {
				waitForToast(told);
			}
			if (screen.isFinishing()) {
				throw new AssertionError(screen + " closed");
			}
			return screen;
		} finally {
			f.set(null, url);
		}
	}

	/** Starts the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " but got " + intent);
		}
		return start(expected, intent);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The texts a user sees on a screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
