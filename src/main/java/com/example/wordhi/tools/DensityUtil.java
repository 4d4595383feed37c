/*
 * Converts dp to pixels by density, adding 0.5 before truncating: 10dp at 1.5 gives 15.
 */
package com.example.wordhi.tools;

import android.content.Context;

public class DensityUtil {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * getDensity(context) + 0.5f);
	}
}
