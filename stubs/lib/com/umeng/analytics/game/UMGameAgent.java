/*
 * Stand-in for the Umeng game analytics SDK (an outside analytics service, not rebuilt).
 * It sends nothing anywhere; it only logs the events, so the app's code runs.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	private static final String TAG = "UMGameAgent";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void use(String item, int amount, double price) {
		Log.i(TAG, "use: " + item + " x" + amount + " at " + price);
	}

	public static void startLevel(String level) {
		Log.i(TAG, "startLevel: " + level);
	}

	public static void finishLevel(String level) {
		Log.i(TAG, "finishLevel: " + level);
	}
}
