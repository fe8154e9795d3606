/*
 * Drives four app features under Robolectric: the scanner fed synthetic camera frames, the WeChat
 * callback screen, the two upload tasks against a local HTTP server, and the exit confirmation on
 * the home screen. Scan frames come from qrFrame, which paints a QR code into the luminance plane
 * of an NV21 buffer sized to the camera's preview size. An all-white frame checks that a frame
 * without a code leaves the scanner open. Upload results arrive asynchronously, so waitForResults
 * polls until the callback list reaches the expected count. The upload server is stopped in a
 * finally block, so a failed assertion still frees its port.
 */
package com.torvenex.house2014;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvenex.house2014.activity.ArticleActivity;
import com.torvenex.house2014.activity.MainActivity;
import com.torvenex.house2014.activity.more.AboutUsActivity;
import com.torvenex.house2014.capture.CaptureActivity;
import com.torvenex.house2014.http.FileUploadAsyncTask;
import com.torvenex.house2014.http.ParseUploadResultInterface;
import com.torvenex.house2014.http.UploadFileByHttpAsyncTask;
import com.torvenex.house2014.ui.MyProgressBar;
import com.torvenex.house2014.wxapi.WXEntryActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The QR scan, the WeChat callback, file upload with progress, and exit. */
@RunWith(RobolectricTestRunner.class)
public class ScanUploadExitTest {

	@Test
	public void scanOpensAUrlShowsOtherTextAndKeepsScanningFramesWithoutCode() throws Exception {
		AppTestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The header's right button opens the scanner; follow fails unless a CaptureActivity start
		// was recorded.
		main.findViewById(R.id.head_right).performClick();
		CaptureActivity scan = AppTestSupport.follow(main, CaptureActivity.class);
		// The camera is read by reflection because its shadow is the only way to push preview
		// frames into the scanner.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 needs width*height luminance bytes plus half that again for chroma; a 640x480
		// preview would need 460800 bytes.
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		// Every pixel is white, so no code can be found and the scanner must keep running.
		Arrays.fill(blank, (byte) 0xff);
		shadowOf(camera).invokePreviewCallback(blank);
		assertFalse(scan.isFinishing());
		// A frame holding a URL closes the scanner and opens the article screen on that URL.
		shadowOf(camera).invokePreviewCallback(qrFrame("http://www.property-help.example/qr.html", size));
		assertTrue(scan.isFinishing());
		ArticleActivity article = AppTestSupport.follow(scan, ArticleActivity.class);
		assertEquals("http://www.property-help.example/qr.html",
				shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());

		// A second scan starts from the same home screen; text that is not a URL is only toasted,
		// and no screen is started.
		main.findViewById(R.id.head_right).performClick();
		CaptureActivity scan2 = AppTestSupport.follow(main, CaptureActivity.class);
		Camera camera2 = ReflectionHelpers.getField(scan2, "camera");
		shadowOf(camera2).invokePreviewCallback(qrFrame("常青花园 1-101", size));
		assertEquals("常青花园 1-101", ShadowToast.getTextOfLatestToast());
		assertTrue(scan2.isFinishing());
		assertNull(shadowOf(scan2).getNextStartedActivity());
	}

	@Test
	public void weChatCallbackIsRegisteredAndClosesItself() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		// Resolving the intent proves the activity is declared in the manifest; setup alone would
		// not show that.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void uploadStreamsTheFileWithProgressAndHandsBackTheLastLineOrNull() throws Exception {
		// Thread-safe lists, because the server's handler adds to them off the test thread.
		final List<String> requests = new CopyOnWriteArrayList<String>();
		final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
		// Port 0 lets the system pick a free port, which is read back when the address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
				bodies.add(ex.getRequestBody().readAllBytes());
				// A two-line reply; each task must hand back only the last line.
				byte[] out = "ok\n{\"code\":\"A0001\",\"size\":1}".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		try {
			String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload.ashx";
			// 2500 bytes is 2500/1024 ≈ 2.44 KB, which the progress text rounds to 2.4KB.
			byte[] data = new byte[2500];
			Arrays.fill(data, (byte) 7);
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
			Files.write(file.toPath(), data);
			AboutUsActivity caller = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
			MyProgressBar bar = new MyProgressBar(caller, R.style.MyDialog);
			bar.show();

			final List<String> results = new ArrayList<String>();
			ParseUploadResultInterface parse = new ParseUploadResultInterface() {
				public void parseUploadResult(String result) {
					results.add(result);
				}
			};
			// FileUploadAsyncTask takes the id and type as extra arguments and appends them as the
			// ID and Type query parameters.
			new FileUploadAsyncTask(file, bar, parse).execute(address, "7", "pic");
			waitForResults(results, 1);
			assertEquals("{\"code\":\"A0001\",\"size\":1}", results.get(0));
			assertEquals("POST /upload.ashx?ID=7&Type=pic", requests.get(0));
			assertArrayEquals(data, bodies.get(0));
			assertEquals("正在上传      2.4KB/2.4KB", ((TextView) bar.findViewById(R.id.contentTextView)).getText().toString());
			ProgressBar progress = (ProgressBar) bar.findViewById(R.id.progressBar);
			assertEquals(3, progress.getMax());
			assertEquals(2, progress.getProgress());

			// UploadFileByHttpAsyncTask posts to the given URL unchanged, query included.
			new UploadFileByHttpAsyncTask(file, bar, parse).execute(address + "?Uid=9");
			waitForResults(results, 2);
			assertEquals("POST /upload.ashx?Uid=9", requests.get(1));
			assertEquals("{\"code\":\"A0001\",\"size\":1}", results.get(1));

			// An unusable address must reach the callback as null rather than fail the task.
			new UploadFileByHttpAsyncTask(file, bar, parse).execute("no address");
			waitForResults(results, 3);
			assertNull(results.get(2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backOnHomeAsksAndExitFinishesEveryRegisteredScreen() throws Exception {
		AppTestSupport.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second screen is opened before exiting, so finishing it shows that the exit reaches
		// screens other than the home screen.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Back on the home screen must ask first, not finish.
		main.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出\"" + main.getString(R.string.app_name) + "\"?", shadowOf(confirm).getMessage().toString());
		assertFalse(main.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, before the finish checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
	}

	/** A preview frame (NV21: luminance plane, then grey chroma) showing the text as a QR code. */
	private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 so the Chinese text survives encoding and decoding.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The code covers three quarters of the shorter edge and is centred; for 640x480 that is
		// side 360, left 140, top 60.
		int side = Math.min(size.width, size.height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the frame is grey-scale; the luminance plane is overwritten
		// below.
		Arrays.fill(frame, (byte) 128);
		int left = (size.width - side) / 2, top = (size.height - side) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side
						&& code.get(x - left, y - top);
				// Only the first width*height bytes are written, the luminance plane; everything
				// outside the code's square is white.
				frame[y * size.width + x] = (byte) (dark ? 0 : 0xff);
			}
		}
		return frame;
	}

	private static void waitForResults(final List<String> results, final int n) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exact count, so an extra callback would keep the wait from ending.
				return results.size() == n;
			}
		});
	}
}
