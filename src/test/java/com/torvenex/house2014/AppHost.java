/*
 * Walks through the app as a user would and records each screen: the splash, its guide moved to
 * the last page, the start button, then MainActivity and three of its tabs. show runs the main
 * looper for one second in 100 ms steps and draws the window each time, so posted work and
 * animations settle before the final picture. It then prints the visible texts and saves a PNG.
 * printShown walks the view tree depth first, skipping hidden views and any pager page other than
 * the one in view.
 */
package com.torvenex.house2014;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.torvenex.house2014.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host: starts it from its launcher activity with its Application class under
 * Robolectric, as a phone would, against the backend stand-in, and prints each screen it reaches
 * (and draws it to target/screens/). Kept out of the normal test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	@Test
	public void run() throws Exception {
		System.out.println("backend stand-in: " + AppTestSupport.backend());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) splash.findViewById(R.id.vp);
		// On a first launch the start button lives on the last guide page. On a later launch the
		// pager has a single page and the splash moves on by itself.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View start = splash.findViewById(R.id.guide_start_app);
		// No start button means this is a later launch, so the code waits for the splash to finish
		// on its own.
		if (start != null) {
			start.performClick();
		} else {
			AppTestSupport.finished(splash);
		}
		MainActivity main = AppTestSupport.follow(splash, MainActivity.class);
		// The condition is already true, so this only idles the main looper once.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		show("main", main);
		// Tabs button2, button4 and button1 are visited. button3, the personal tab, is left out
		// because without a login it starts LoginActivity instead.
		int[] tabs = { R.id.button2, R.id.button4, R.id.button1 };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			show("main-tab-" + ((TextView) main.findViewById(R.id.head_title)).getText(), main);
		}
	}

	/** Prints the texts inside the drawn screen (a ViewPager's other pages lie outside it). */
	static void printShown(View view) {
		// A pager child counts as shown only when its left edge equals the pager's scroll offset.
		// For example, with 360-pixel pages scrolled to 720, only the child at left 720 is
		// printed.
		if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof android.support.v4.view.ViewPager
				&& view.getLeft() != ((View) view.getParent()).getScrollX()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printShown(group.getChildAt(i));
			}
		}
	}

	static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		TextView title = (TextView) activity.findViewById(R.id.head_title);
		System.out.println("== screen " + activity.getClass().getSimpleName()
				+ (title != null ? " \"" + title.getText() + "\"" : ""));
		for (int frame = 0; frame < 10; frame++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// These throwaway drawings let views that set themselves up on their first draw settle
			// before the saved picture.
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		printShown(root);
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   (drawn to " + png + ")");
	}
}
