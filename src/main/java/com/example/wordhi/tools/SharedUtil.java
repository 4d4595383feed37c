/*
 * Stores and reads boolean flags in the app's private "WordHi" preferences through one lazily
 * created shared instance, which opens the file from the application object.
 */
package com.example.wordhi.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;

import com.example.wordhi.App;

/*
 * 共享参数保存工具
 */
public class SharedUtil {
	private static SharedUtil sharedUtil;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	private SharedUtil() {
		preferences = App.getApp().getSharedPreferences("WordHi", Activity.MODE_PRIVATE);
		// One editor is kept for the instance's whole life and reused by every put.
		editor = preferences.edit();
	}

	public static SharedUtil getInstance() {
		if (null == sharedUtil) {
			sharedUtil = new SharedUtil();
		}

		return sharedUtil;
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		// Keys that were never stored read as false.
		return preferences.getBoolean(key, false);
	}
}
