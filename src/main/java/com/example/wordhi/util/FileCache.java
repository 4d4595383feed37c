/*
 * Stores the given context, cache directory and name; the constructor creates nothing on disk.
 */
package com.example.wordhi.util;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存
 */
public class FileCache {
	private Context context;
	private File cacheDir;
	private String name;

	public FileCache(Context context, File cacheDir, String name) {
		this.context = context;
		this.cacheDir = cacheDir;
		this.name = name;
	}
}
