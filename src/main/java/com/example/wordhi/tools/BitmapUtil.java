/*
 * Decodes image bytes and scales bitmaps to a target width, keeping the aspect ratio.
 */
package com.example.wordhi.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/** 解码并按宽度等比缩放 */
	public static Bitmap getBitmapByWidth(byte[] data, int width) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// A failed decode returns null instead of being scaled.
		return bitmap == null ? null : getScaleBitmap(bitmap, width);
	}

	/** 按宽度等比缩放 */
	public static Bitmap getScaleBitmap(Bitmap bitmap, int width) {
		// Height is scaled by the same factor as width, and long math keeps the product from
		// overflowing: an image 1200 wide and 800 high at width 300 gives 200. A result under 1 is
		// raised to 1.
		int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}
}
