/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service, not rebuilt).
 * It sends nothing anywhere; it only logs what the app reports, so the app's code runs.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, String error) {
		Log.e(TAG, "reportError: " + error);
	}

	public static void onProfileSignIn(String id) {
		Log.i(TAG, "onProfileSignIn: " + id);
	}

	public static void onProfileSignOff() {
		Log.i(TAG, "onProfileSignOff");
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		Log.i(TAG, "onEventValue: " + eventId + " " + map + " " + value);
	}
}
