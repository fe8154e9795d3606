/*
 * Scans codes from the camera preview. onResume opens the camera, asks for one preview frame and
 * registers for surface events. surfaceCreated then attaches the surface and starts the preview.
 * Each onPreviewFrame decodes a single frame and asks for another only when that frame held no
 * code. onPause detaches everything and releases the camera, and camera being null stops any late
 * frame.
 */
package com.torvenex.house2014.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.olive.tools.HttpUtility;
import com.torvenex.house2014.R;
import com.torvenex.house2014.activity.ArticleActivity;

import java.io.IOException;

/**
 * 扫一扫. Each camera preview frame (NV21, its first width*height bytes are the luminance) is
 * decoded; a frame without a code asks for the next one. A url found opens ArticleActivity
 * (flag 3), any other text is shown in a toast, and the screen closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * The reader is reused across frames; reset after each attempt clears its per-decode state.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A one-shot callback delivers one frame at a time, so a new frame arrives only after the
		// previous one has been decoded.
		camera.setOneShotPreviewCallback(this);
		holder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		holder.removeCallback(this);
		if (camera != null) {
			// Clears any frame request still pending before the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Later callbacks see null and return early instead of touching a released camera.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The surface can appear after opening the camera failed; in that case there is nothing to
		// attach.
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null) {
			return;
		}
		// The frame is decoded over its full preview width and height, with no crop and no
		// mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
					size.height, 0, 0, size.width, size.height, false);
			text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Runs whether or not decoding succeeded, so the next frame starts from a clean
			// reader.
			reader.reset();
		}
		if (text == null) {
			// No code was found in this frame, so one more frame is requested; this keeps scanning
			// until a code is found or the screen is left.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		if (HttpUtility.isUrl(text)) {
			Intent intent = new Intent(this, ArticleActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("url", text);
			startActivity(intent);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		// After any decoded result the screen closes, whether it opened a page or showed a toast.
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
