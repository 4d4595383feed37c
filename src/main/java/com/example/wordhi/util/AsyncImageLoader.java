/*
 * Holds a context plus a memory cache and a file cache supplied by the caller; the constructor
 * only stores them.
 */
package com.example.wordhi.util;

import android.content.Context;

/**
 * 异步图片加载
 */
public class AsyncImageLoader {
	private Context context;
	private MemoryCache memoryCache;
	private FileCache fileCache;

	public AsyncImageLoader(Context context, MemoryCache memoryCache, FileCache fileCache) {
		this.context = context;
		this.memoryCache = memoryCache;
		this.fileCache = fileCache;
	}
}
