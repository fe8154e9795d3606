package com.torvenex.house2014.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture check code. Each getBitmap call makes a new random code and draws it; getCode returns
 * the code last drawn. Callers compare it exactly, so it uses only digits and lower-case letters.
 */
public class Code {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
	private static final int LENGTH = 4;
	private static Code instance;

	/** Size of the picture in pixels; set before getBitmap. */
	public int width, height;

	private String code = "";
	private Random random = new Random();

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(height * 0.7f);
		paint.setFakeBoldText(true);
		int step = width / (LENGTH + 1);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			canvas.drawText(code.substring(i, i + 1), step / 2 + step * i + random.nextInt(step / 2 + 1),
					height * 0.75f, paint);
		}
		// a few lines across the code
		paint.setStrokeWidth(2);
		for (int i = 0; i < 3; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(width), random.nextInt(height),
					random.nextInt(width), random.nextInt(height), paint);
		}
		return bmp;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
