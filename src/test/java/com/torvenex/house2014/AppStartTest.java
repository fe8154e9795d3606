/*
 * Checks how SplashActivity and MainActivity behave at start under Robolectric. The splash test
 * runs three launches in one sandbox. The first shows a three-page guide, the second shows one
 * page and moves on by itself, and the third, left with back during its wait, must start nothing.
 * The tab test reads the pager position, the head title and the resource each tab icon was created
 * from.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.selfcenter.LoginActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start, and home with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstLaunchShowsGuideAndLaterLaunchGoesOnByItself() throws Exception {
		AppTestSupport.backend();
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) first.findViewById(R.id.vp);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages, where the start button shows.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		first.findViewById(R.id.guide_start_app).performClick();
		assertTrue(first.isFinishing());
		AppTestSupport.follow(first, MainActivity.class);

		// Built in the same test as the first launch, so it sees what that launch stored and is
		// the later-launch case.
		final SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(1, ((ViewPager) later.findViewById(R.id.vp)).getAdapter().getCount());
		AppTestSupport.finished(later);
		AppTestSupport.follow(later, MainActivity.class);

		// left with the back key during the wait: the app stays closed
		SplashActivity left = Robolectric.buildActivity(SplashActivity.class).create().get();
		left.onBackPressed();
		assertTrue(left.isFinishing());
		// Gives delayed work half a second and then runs the looper; no activity may have been
		// started.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void tabButtonsSwitchPagesTitlesAndIcons() throws Exception {
		AppTestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.getViewPager();
		TextView title = (TextView) main.findViewById(R.id.head_title);
		main.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("订单", title.getText().toString());
		// The chosen tab shows its selected icon, while the others go back to their normal icons.
		assertEquals(R.drawable.btn02_selected, shadowOf(((ImageView) main.findViewById(R.id.button2))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn01_normal, shadowOf(((ImageView) main.findViewById(R.id.button1))
				.getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.button4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("更多", title.getText().toString());

		// no stored user: the personal tab asks for login and the page stays
		main.findViewById(R.id.button3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertNotNull(AppTestSupport.follow(main, LoginActivity.class));
	}
}
