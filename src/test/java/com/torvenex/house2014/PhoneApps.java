package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What a phone's other apps do for the screens under test: the chooser screens a form starts for a
 * result, the camera app and the gallery app (a media provider answering the "_data" column).
 */
class PhoneApps {

	/**
	 * The phone's media provider: content://media/external/images/media/N is the Nth file it knows,
	 * its "_data" column that file's path; "scan_file" (how the system hands a camera a file:// output
	 * of an old app) makes a file known.
	 */
	public static class Media extends ContentProvider {
		static final List<String> files = new ArrayList<String>();

		static Uri add(File file) {
			files.add(file.getPath());
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		static File file(Uri uri) {
			return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A phone with storage, its DCIM folder (no camera folder yet) and the gallery app. */
	static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** A 30x40 picture of one colour. */
	static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static void write(Bitmap b, Bitmap.CompressFormat format, OutputStream out) throws Exception {
		b.compress(format, 100, out);
		out.close();
	}

	/** The started activity intent, taken from the queue of started activities. */
	static Intent started(Activity from, String action) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** Taps the slot's image, chooses 相册 and answers as the gallery app: a picture of this colour. */
	static void galleryPick(Activity form, int imageId, int color) throws Exception {
		Thread.sleep(1000); // picks are seconds apart (the forms name their copies by the second)
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/pick" + Media.files.size() + ".png");
		write(picture(color), Bitmap.CompressFormat.PNG, new FileOutputStream(file));
		form.findViewById(imageId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = started(form, Intent.ACTION_GET_CONTENT);
		assertEquals("image/*", intent.getType());
		shadowOf(form).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Media.add(file)));
	}

	/**
	 * Taps the slot's image, chooses 拍照 and answers as the camera app: a JPEG of this colour in the
	 * file behind the Uri the intent names.
	 */
	static File cameraShot(Activity form, int imageId, int color) throws Exception {
		Thread.sleep(1000);
		form.findViewById(imageId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = started(form, "android.media.action.IMAGE_CAPTURE");
		Uri output = intent.getParcelableExtra("output");
		File file = Media.file(output);
		write(picture(color), Bitmap.CompressFormat.JPEG, new FileOutputStream(file));
		shadowOf(form).receiveResult(intent, Activity.RESULT_OK, null);
		return file;
	}

	/** Taps the slot's image, chooses 相册 and answers as a cloud photo app: a picture with no file path. */
	static void cloudPick(Activity form, int imageId) {
		form.findViewById(imageId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(form).receiveResult(started(form, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://cloud.photos/1")));
		assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the slot's image and chooses 拍照; the system then makes the form anew (it was killed while
	 * the camera ran), and the camera's answer, a picture in the file asked for, reaches the new form.
	 */
	static void cameraShotAcrossRecreation(ActivityController<? extends Activity> form, int imageId) throws Exception {
		form.get().findViewById(imageId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = started(form.get(), "android.media.action.IMAGE_CAPTURE");
		write(picture(Color.CYAN), Bitmap.CompressFormat.JPEG, new FileOutputStream(Media.file((Uri) intent.getParcelableExtra("output"))));
		form.recreate();
		shadowOf(form.get()).callOnActivityResult(3023, Activity.RESULT_OK, null);
	}

	/** The colour in the middle of an uploaded picture, and that it has the chosen picture's size. */
	static int uploadedColor(byte[] upload) {
		Bitmap b = BitmapFactory.decodeByteArray(upload, 0, upload.length);
		assertEquals(30, b.getWidth());
		assertEquals(40, b.getHeight());
		return b.getPixel(15, 20);
	}

	/**
	 * Answers the chooser screen the form started for a result, as the system would: starts it,
	 * waits for its rows, taps the row titled row and hands its result back to the form.
	 */
	static <T extends Activity> T choose(Activity form, Class<T> cls, int listId, String row) throws Exception {
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T chooser = AppTestSupport.start(cls, intent);
		final AdapterView<?> list = (AdapterView<?>) chooser.findViewById(listId);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (row.equals(((Map<?, ?>) adapter.getItem(i)).get("title"))) {
				list.performItemClick(null, i, i);
				shadowOf(form).receiveResult(intent, shadowOf(chooser).getResultCode(),
						shadowOf(chooser).getResultIntent());
				return chooser;
			}
		}
		throw new AssertionError("no row " + row);
	}
}
