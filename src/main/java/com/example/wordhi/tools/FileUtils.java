/*
 * Reports whether external storage is mounted read-write; a read-only mount counts as not usable.
 */
package com.example.wordhi.tools;

import android.os.Environment;

public class FileUtils {

	/** 外部存储是否可用 */
	public static boolean isSdCardCanUse() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
