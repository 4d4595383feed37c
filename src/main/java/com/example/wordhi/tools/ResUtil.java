/*
 * Builds a new Typeface from the bundled iconfont asset on every call.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.graphics.Typeface;

public class ResUtil {
	public static Typeface getIconfont(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"iconfont/iconfont.ttf");
	}
}
