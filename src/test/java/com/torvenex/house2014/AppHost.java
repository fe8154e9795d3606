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
public class AppHost {

	@Test
	public void run() throws Exception {
		System.out.println("backend stand-in: " + AppTestSupport.backend());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) splash.findViewById(R.id.vp);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View start = splash.findViewById(R.id.guide_start_app);
		if (start != null) {
			start.performClick();
		} else {
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return splash.isFinishing();
				}
			});
		}
		MainActivity main = AppTestSupport.follow(splash, MainActivity.class);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		show("main", main);
		int[] tabs = { R.id.button2, R.id.button4, R.id.button1 };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			show("main-tab-" + ((TextView) main.findViewById(R.id.head_title)).getText(), main);
		}
	}

	static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		TextView title = (TextView) activity.findViewById(R.id.head_title);
		System.out.println("== screen " + activity.getClass().getSimpleName()
				+ (title != null ? " \"" + title.getText() + "\"" : ""));
		for (String text : AppTestSupport.texts(root)) {
			System.out.println("   " + text);
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   (drawn to " + png + ")");
	}
}
