/*
 * Lazily created singleton set as the default uncaught-exception handler. Each uncaught throwable
 * is passed to ThrowableHandle, with the stored context, as type UNKONWN.
 */
package com.example.wordhi.tools;

import android.content.Context;

/**
 * 未捕获异常的处理：上报并显示错误对话框，确定后退出程序
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	/**
	 * Set through setContext; until it is set, null is passed to ThrowableHandle.
	 */
	private Context context;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private CrashHandler() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ThrowableHandle.handle(context, ex, ThrowableHandle.ThrowType.UNKONWN);
	}
}
