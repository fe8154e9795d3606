/*
 * Exercises the home entry grid, the property notice board and the article screen under
 * Robolectric. openBoard starts HouseBoardActivity against the test backend and waits until its
 * adapter holds more than two items. Tests read rows through rowTitle, which skips the header
 * rows, and follow taps into ArticleActivity, waiting for its content with waitForContent. A
 * notice's read state carries across board instances: a notice opened from one board shows in the
 * read colour in the next board opened.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.activity.HouseBoardActivity;
import com.torvenex.house2014.activity.HouseRepairActivity;
import com.torvenex.house2014.activity.HouseServiceOrderActivity;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.main.MarketActivity;
import com.torvenex.house2014.activity.main.PayActivity;
import com.torvenex.house2014.activity.main.SoldHouseActivity;
import com.torvenex.house2014.activity.main.SoldSecondHouseActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;
import com.torvenex.house2014.utils.HttpHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The home entries, property notices and the article view. */
@RunWith(RobolectricTestRunner.class)
public class HomeNoticeArticleTest {
	/**
	 * The order must match the positions of the home grid's items, because each index is clicked
	 * and compared with the activity that starts.
	 */
	private static final Class<?>[] SCREENS = { HouseBoardActivity.class, HouseRepairActivity.class,
			HouseServiceOrderActivity.class, PayActivity.class, MarketActivity.class,
			SoldHouseActivity.class, SoldSecondHouseActivity.class };

	/**
	 * Clicks every grid entry twice: as a guest each one leads to login, and after login each one
	 * opens its own screen.
	 */
	@Test
	public void homeEntriesOpenTheirScreensAndLoginForAGuest() throws Exception {
		AppTestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) ((ViewGroup) main.findViewById(R.id.main_linear_gridview)).getChildAt(0);
		assertEquals(SCREENS.length, grid.getAdapter().getCount());
		// getNextStartedActivity removes the intent it returns, so each pass of the loop sees only
		// the start caused by its own click.
		for (int i = 0; i < SCREENS.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		AppTestSupport.login();
		for (int i = 0; i < SCREENS.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Grid position 0 is HouseBoardActivity, whose title confirms it as the notice board.
		grid.performItemClick(null, 0, 0);
		HouseBoardActivity board = AppTestSupport.follow(main, HouseBoardActivity.class);
		assertEquals("物业公告", ((TextView) board.findViewById(R.id.head_title)).getText().toString());
	}

	/**
	 * Opens the board, checks its ads, top notice and first page, then opens one unread notice and
	 * checks that a later board shows it as read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the ads as the host (AppHost) draws the app
	public void noticeBoardShowsAdsTopNoticeAndFirstPageAndMarksOpenedNoticeRead() throws Exception {
		final HouseBoardActivity board = openBoard();
		final AdapterView<?> gallery = (AdapterView<?>) board.findViewById(R.id.houseboard_gallery_top);
		assertEquals(3, gallery.getAdapter().getCount());
		final ImageView ad = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// The first ad's image arrives after its view has been created, so the test polls until a
		// drawable is set.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getDrawable() != null;
			}
		});
		assertEquals("业主大会召开通知", text(board, R.id.houseboard_tv_noticetop));
		ListView list = (ListView) board.findViewById(R.id.listView1);
		// Data rows are the adapter count minus the header and footer rows. The first page holds
		// 10 notices, and the footer is still present because more pages remain.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("游泳池开放通知", rowTitle(list, 0).getText().toString());
		assertEquals(1, list.getFooterViewsCount());

		// the third notice is unread; once opened it shows read on the next visit
		TextView title = rowTitle(list, 2);
		// The default text colour marks an unread notice.
		assertEquals(board.getResources().getColor(R.color.color_default_text), title.getCurrentTextColor());
		// Position 3 counts the list's header row, so it is the third notice, whose colour was
		// just checked.
		list.performItemClick(null, 3, 0);
		ArticleActivity article = AppTestSupport.follow(board, ArticleActivity.class);
		waitForContent(article);
		assertEquals("夏季用电安全提示", text(article, R.id.head_title));
		HouseBoardActivity again = openBoard();
		ListView list2 = (ListView) again.findViewById(R.id.listView1);
		// A new board instance shows the same row in the light colour, so the read mark outlives
		// the first activity.
		assertEquals(board.getResources().getColor(R.color.color_light_text),
				rowTitle(list2, 2).getCurrentTextColor());
	}

	/**
	 * Pages through the board with the footer until the last page, then pulls the list down to
	 * reload page one.
	 */
	@Test
	public void footerLoadsTheLastPageAndGoesAwayAndRefreshReloadsPageOne() throws Exception {
		final HouseBoardActivity board = openBoard();
		final ListView list = (ListView) board.findViewById(R.id.listView1);
		// a failed load leaves the footer to ask for the same page again
		AppTestSupport.replying(HttpHelper.class, "URL_GetBoardList", AppTestSupport.NOT_JSON, "获取数据失败！", new Callable<Activity>() {
			public Activity call() {
				// The last adapter position is the footer view, and clicking it requests the next
				// page.
				list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
				return board;
			}
		});
		// After the failed load the page index is still 1, so the next footer click asks for the
		// same page again.
		assertEquals(1, board.page_index);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("点击加载更多", ((TextView) footer.findViewById(R.id.tv_footview_tip)).getText().toString());
		footer.performClick();
		// The footer is removed once the last page has loaded, so waiting for zero footers waits
		// for that page.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		// 10 rows from page one plus 3 from the last page give 13. No footer is left to subtract.
		assertEquals(13, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("春节期间物业服务安排", rowTitle(list, 12).getText().toString());

		// pull down from the top and let go: page 1 replaces the list
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10;
			}
		});
		// The refresh resets the page index to 1 and restores the footer, because page one again
		// has more pages after it.
		assertEquals(1, board.page_index);
		assertEquals("游泳池开放通知", rowTitle(list, 0).getText().toString());
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void articleOpensTopNoticeAndAdsByIdOrUrl() throws Exception {
		// before any top notice has loaded a tap opens nothing
		Activity failed = AppTestSupport.replying(HttpHelper.class, "URL_GetBoardList", AppTestSupport.NOT_JSON, "获取数据失败！", new Callable<Activity>() {
			public Activity call() {
				return AppTestSupport.start(HouseBoardActivity.class, new Intent(RuntimeEnvironment.getApplication(), HouseBoardActivity.class));
			}
		});
		failed.findViewById(R.id.houseboard_tv_noticetop).performClick();
		assertNull(shadowOf(failed).getNextStartedActivity());
		// A top notice without a url is shown as text, with the WebView hidden.
		HouseBoardActivity board = openBoard();
		board.findViewById(R.id.houseboard_tv_noticetop).performClick();
		ArticleActivity top = AppTestSupport.follow(board, ArticleActivity.class);
		waitForContent(top);
		assertEquals("业主大会召开通知", text(top, R.id.head_title));
		assertTrue(text(top, R.id.article_content).contains("业主大会定于6月1日在会所召开"));
		assertEquals(View.GONE, top.findViewById(R.id.webView).getVisibility());

		AdapterView<?> gallery = (AdapterView<?>) board.findViewById(R.id.houseboard_gallery_top);
		// Ad 0 carries a url, so the article screen loads it in the WebView and hides the text
		// view.
		gallery.performItemClick(null, 0, 0);
		ArticleActivity withUrl = AppTestSupport.follow(board, ArticleActivity.class);
		WebView web = (WebView) withUrl.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://www.property-help.example/ad/summer.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, withUrl.findViewById(R.id.article_content).getVisibility());

		// Ad 1 has no url, so it opens by article id and shows the top notice's text, and the
		// WebView loads nothing.
		gallery.performItemClick(null, 1, 1);
		ArticleActivity noUrl = AppTestSupport.follow(board, ArticleActivity.class);
		waitForContent(noUrl);
		assertEquals("业主大会召开通知", text(noUrl, R.id.head_title));
		assertNull(shadowOf((WebView) noUrl.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * Starts the board against the backend and waits until the adapter count exceeds two. With one
	 * header and one footer, that means at least one notice row has arrived.
	 */
	private static HouseBoardActivity openBoard() throws Exception {
		AppTestSupport.backend();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseBoardActivity.class);
		final HouseBoardActivity board = AppTestSupport.start(HouseBoardActivity.class, intent);
		final ListView list = (ListView) board.findViewById(R.id.listView1);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		return board;
	}

	/**
	 * Waits until the article text has been filled, which happens only after its content request
	 * has answered.
	 */
	private static void waitForContent(final ArticleActivity article) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(article, R.id.article_content).length() > 0;
			}
		});
	}

	/**
	 * Row numbers count data rows only, so the header count is added before the row is rendered
	 * through the adapter.
	 */
	private static TextView rowTitle(ListView list, int row) {
		View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return (TextView) v.findViewById(R.id.item_message_txt_title);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
