/*
 * Box blur. blurFilter copies the pixels into an int array, and each iteration runs blur() along
 * the rows. Because blur() writes its output transposed, the second call runs along the former
 * columns and ends in the original layout.
 */
package com.example.wordhi.tools;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class ImageUtil {

	/**
	 * 盒式模糊：先横向后纵向，重复iterations次
	 */
	public static Bitmap blurFilter(Bitmap src, int hRadius, int vRadius, int iterations) {
		int width = src.getWidth();
		int height = src.getHeight();
		// The two buffers swap roles within each iteration, so the finished pixels always end up
		// in in.
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		src.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < iterations; i++) {
			// 每一遍把结果转置写出，两遍之后回到原来的方向
			blur(in, out, width, height, hRadius);
			blur(out, in, height, width, vRadius);
		}
		return Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
	}

	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		// The window covers 2*radius+1 pixels, so radius 2 averages 5.
		int size = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			// Fills the sum for x = 0; positions outside the row repeat the edge pixel.
			for (int i = -radius; i <= radius; i++) {
				int c = in[row + Math.min(Math.max(i, 0), width - 1)];
				// Alpha uses an unsigned shift, so values over 127 are not sign-extended.
				a += c >>> 24;
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Writes the average transposed to (y, x). It then slides the window by adding the
				// pixel entering on the right and removing the one leaving on the left, both
				// clamped to the row ends.
				out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
				int add = in[row + Math.min(x + radius + 1, width - 1)];
				int del = in[row + Math.max(x - radius, 0)];
				a += (add >>> 24) - (del >>> 24);
				r += ((add >> 16) & 0xff) - ((del >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((del >> 8) & 0xff);
				b += (add & 0xff) - (del & 0xff);
			}
		}
	}
}
