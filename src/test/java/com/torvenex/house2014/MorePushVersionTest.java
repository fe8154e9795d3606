/*
 * Tests the more tab, the message list, feedback, push handling, and the start-up version check
 * with its launch picture, all under Robolectric against AppTestSupport's backend. Push messages
 * are simulated by broadcasting the push library's intents to the application and then idling the
 * main looper; notification() reads the notification posted under id 100. The version check writes
 * to the "appinfo" preferences through SharePreferenceHelper, which the last two tests read to see
 * what was stored. served fetches a path from the backend so that downloaded files can be compared
 * byte for byte.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.olive.tools.android.SharePreferenceHelper;
import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.more.AboutUsActivity;
import com.torvenex.house2014.activity.more.FeedbackActivity;
import com.torvenex.house2014.activity.more.MessageListActivity;
import com.torvenex.house2014.utils.HttpAddress;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check, the launch picture, the more tab and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MorePushVersionTest {

	/**
	 * The more tab shows version 1.0, and its message, feedback and about rows each start their
	 * own screen.
	 */
	@Test
	public void moreTabRowsOpenTheirScreensAndShowTheVersion() throws Exception {
		MainActivity main = moreTab();
		assertEquals("1.0", ((TextView) main.findViewById(R.id.more_text_version)).getText().toString());
		main.findViewById(R.id.more_linear_message).performClick();
		AppTestSupport.follow(main, MessageListActivity.class);
		main.findViewById(R.id.more_linear_feedback).performClick();
		AppTestSupport.follow(main, FeedbackActivity.class);
		main.findViewById(R.id.more_linear_about).performClick();
		AboutUsActivity about = AppTestSupport.follow(main, AboutUsActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.head_title)).getText().toString());
	}

	/**
	 * Checks that bad replies leave the message list empty, then opens messages from the home
	 * header, follows one by url and one by id, and pulls to refresh.
	 */
	@Test
	public void messagesFromHomeHeaderRefreshAndOpenByUrlOrById() throws Exception {
		AppTestSupport.backend();
		// a reply that is no JSON, or an error reply without the list, leaves the list empty
		for (String path : new String[] { AppTestSupport.NOT_JSON, AppTestSupport.ERROR_REPLY }) {
			// A null toast is passed here, so these replies are checked only by the list staying
			// empty.
			Activity none = AppTestSupport.replying(HttpAddress.class, "URL_GetMessageList", path, null, new Callable<Activity>() {
				public Activity call() {
					return Robolectric.buildActivity(MessageListActivity.class).setup().get();
				}
			});
			ListView empty = (ListView) none.findViewById(R.id.mypulllistview);
			assertEquals(0, empty.getAdapter().getCount() - empty.getHeaderViewsCount());
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// head_left on the home screen opens the message list.
		main.findViewById(R.id.head_left).performClick();
		MessageListActivity messages = AppTestSupport.follow(main, MessageListActivity.class);
		final ListView list = (ListView) messages.findViewById(R.id.mypulllistview);
		waitForRows(list, 4);
		// Adapter position 0 is the pull header, so position 1 is the first message, rendered as
		// sender, date and title.
		assertEquals("[物业帮, 2014-06-01, 客户端新版本发布]", AppTestSupport.texts(list.getAdapter().getView(1, null, list)).toString());

		// The first message carries a url, so its article loads in the WebView. The second has
		// none and opens by id, so the test waits for its text.
		list.performItemClick(null, 1, 0);
		ArticleActivity byUrl = AppTestSupport.follow(messages, ArticleActivity.class);
		assertEquals("http://www.property-help.example/news/version.html",
				shadowOf((WebView) byUrl.findViewById(R.id.webView)).getLastLoadedUrl());
		list.performItemClick(null, 2, 0);
		final ArticleActivity byId = AppTestSupport.follow(messages, ArticleActivity.class);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) byId.findViewById(R.id.article_content)).getText().length() > 0;
			}
		});
		assertEquals("端午节活动报名", ((TextView) byId.findViewById(R.id.head_title)).getText().toString());
		assertTrue(((TextView) byId.findViewById(R.id.article_content)).getText().toString().contains("包粽子"));

		// pull to refresh: the reply replaces the rows and the header rests again
		final TextView header = (TextView) list.getAdapter().getView(0, null, list);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals("正在刷新...", header.getText().toString());
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return header.getText().toString().equals("下拉刷新");
			}
		});
		// 5 is the header plus the four refreshed messages.
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void feedbackChecksFieldsInOrderAndClosesOnlyOnSuccess() throws Exception {
		MainActivity main = moreTab();
		main.findViewById(R.id.more_linear_feedback).performClick();
		final FeedbackActivity feedback = AppTestSupport.follow(main, FeedbackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.feedback_edit_content);
		EditText contact = (EditText) feedback.findViewById(R.id.feedback_edit_contract);
		// The shown-dialog count is the baseline; an unchanged count later means no request was
		// sent.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Empty content is refused first, then a missing contact, and neither refusal opens a
		// dialog.
		feedback.findViewById(R.id.feedback_btn_sumbit).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		content.setText("电梯经常停运");
		feedback.findViewById(R.id.feedback_btn_sumbit).performClick();
		assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// blank text passes the screen's check; the server refuses it and the screen stays
		content.setText("   ");
		contact.setText("13900001111");
		feedback.findViewById(R.id.feedback_btn_sumbit).performClick();
		AppTestSupport.waitForToast("请输入反馈内容");
		assertFalse(feedback.isFinishing());

		content.setText("电梯经常停运");
		// A reply that is not JSON is expected to toast 数据异常 while the screen stays open.
		AppTestSupport.replying(HttpAddress.class, "URL_SubmitFeedback", AppTestSupport.NOT_JSON, "数据异常", new Callable<Activity>() {
			public Activity call() {
				feedback.findViewById(R.id.feedback_btn_sumbit).performClick();
				return feedback;
			}
		});
		// On a normal reply the toast begins with 感谢您的反馈, and the screen finishes.
		feedback.findViewById(R.id.feedback_btn_sumbit).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈");
			}
		});
		assertTrue(feedback.isFinishing());
	}

	/**
	 * Checks the notification built from a pushed message and the screen it opens, then checks
	 * that opening a notification starts SplashActivity.
	 */
	@Test
	public void pushMessageNotifiesWithArticleIntentAndOpenedNotificationReopensSplash() throws Exception {
		AppTestSupport.backend();
		Application app = RuntimeEnvironment.getApplication();
		push("{\"flag\":2,\"url\":\"http://www.property-help.example/news/mall.html\",\"title\":\"积分商城上新\",\"articleid\":\"32\"}");
		Notification n = notification();
		assertEquals("积分商城上新", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification's content intent targets ArticleActivity and carries the message's flag
		// and article id as extras.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("flag", 0));
		assertEquals("32", open.getStringExtra("articleid"));
		ArticleActivity article = AppTestSupport.start(ArticleActivity.class, open);
		assertEquals("http://www.property-help.example/news/mall.html",
				shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());

		// The opened broadcast is addressed to this package's category with a message id, and the
		// receiver starts SplashActivity carrying that id.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.addCategory(app.getPackageName());
		opened.putExtra(JPushInterface.EXTRA_MSG_ID, "m1");
		app.sendBroadcast(opened);
		shadowOf(Looper.getMainLooper()).idle();
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("m1", splash.getStringExtra(JPushInterface.EXTRA_MSG_ID));
	}

	/**
	 * Turning the push switch off changes its icon and suppresses notifications; turning it on
	 * again lets the next message post one.
	 */
	@Test
	public void pushSwitchOfTheMoreTabStopsAndRestartsNotifications() throws Exception {
		MainActivity main = moreTab();
		ImageView state = (ImageView) main.findViewById(R.id.more_img_push_set);
		assertEquals(R.drawable.select, shadowOf(state.getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.more_linear_push_set).performClick();
		assertEquals(R.drawable.noselect, shadowOf(state.getDrawable()).getCreatedFromResId());
		push("{\"flag\":2,\"url\":\"\",\"title\":\"端午节活动报名\",\"articleid\":\"33\"}");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		main.findViewById(R.id.more_linear_push_set).performClick();
		assertEquals(R.drawable.select, shadowOf(state.getDrawable()).getCreatedFromResId());
		push("{\"flag\":2,\"url\":\"\",\"title\":\"端午节活动报名\",\"articleid\":\"33\"}");
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		// An empty url in the message arrives as an empty extra, not a missing one.
		assertEquals("", open.getStringExtra("url"));
		assertEquals("33", open.getStringExtra("articleid"));
	}

	/**
	 * Runs the version check to a download and install, then checks that the launch picture
	 * fetched during this start is stored and shown by the next splash screen.
	 */
	@Test
	public void newerVersionDownloadsAndInstallsAndLaunchPictureShowsNextLaunch() throws Exception {
		AppTestSupport.backend();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update offer appears only after the background check answers, so the test polls for
		// the dialog.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("1.1版本更新内容"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Recording of the install intent is the sign the download has ended; the progress dialog
		// is then at 100 and closed.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the install intent's data holds the same bytes the backend serves for
		// the package.
		assertArrayEquals(served("file/house2014.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// the launch picture fetched by this start is the first page of the next launch
		final Context ctx = main.getApplicationContext();
		// The stored image path is filled once the picture download finishes, and the file at that
		// path matches the served picture byte for byte.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharePreferenceHelper.getSharepreferenceString(ctx, "appinfo", "image", "").length() > 0;
			}
		});
		String path = SharePreferenceHelper.getSharepreferenceString(ctx, "appinfo", "image", "");
		assertArrayEquals(served("pic/start.png"), Files.readAllBytes(new File(path).toPath()));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.vp);
		ImageView first = (ImageView) pager.getChildAt(0);
		// The splash pager's first page shows the stored picture, decoded to a bitmap 96 pixels
		// wide.
		assertEquals(96, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Sets the installed versionCode to 2 and stores a time one second in the past, then checks
	 * that neither the offer, the time nor the picture path changes.
	 */
	@Test
	public void upToDateVersionShowsNothingAndNoNewerPictureIsStored() throws Exception {
		AppTestSupport.backend();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		long earlier = System.currentTimeMillis() - 1000;
		SharePreferenceHelper.setSharepreferenceLong(app, "appinfo", "time", earlier);
		Robolectric.buildActivity(MainActivity.class).setup();
		// tasks run one after another: once this one has run, both of MainActivity's have
		final AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return after.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		// With no newer version there is no update offer, the stored time keeps its earlier value,
		// and no picture path is written.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(earlier, SharePreferenceHelper.getSharepreferenceLong(app, "appinfo", "time"));
		assertEquals("", SharePreferenceHelper.getSharepreferenceString(app, "appinfo", "image", ""));
	}

	/**
	 * Opens MainActivity on the more tab, which is button4, and idles the main looper so the tab
	 * switch has run.
	 */
	private static MainActivity moreTab() {
		AppTestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Sends a custom message as the push service does. */
	private static void push(String json) {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory(app.getPackageName());
		// The message JSON goes in the EXTRA_MESSAGE extra, and idling afterwards lets the
		// receiver post its notification.
		push.putExtra(JPushInterface.EXTRA_MESSAGE, json);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 100.
		return shadowOf(nm).getNotification(100);
	}

	/**
	 * Counts adapter items minus the header rows only.
	 */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == rows;
			}
		});
	}

	private static byte[] served(String path) throws Exception {
		// backend() also yields the base URL, and the path is appended to it.
		InputStream in = new URL(AppTestSupport.backend() + path).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
