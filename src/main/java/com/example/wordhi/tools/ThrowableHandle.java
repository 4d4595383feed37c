/*
 * Reports an error text to Umeng analytics, then shows it in a prompt dialog whose message
 * resource depends on the error kind. Throwable overloads first flatten the stack trace into text.
 * Overloads without a kind default to CUSTOM for strings and EXCEPTION for throwables. Only
 * UNKONWN makes the dialog's OK exit the app.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.example.wordhi.App;
import com.example.wordhi.R;
import com.example.wordhi.tools.PromptBoxUtil.IOnOkListener;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ThrowableHandle {
	public enum ThrowType {
		EXCEPTION, UNKONWN, CUSTOM, SERVER, TIMEOUT
	}

	public static boolean handle(Context context, String error, ThrowType throwType) {
		try {
			MobclickAgent.reportError(context, error);

			showDialog(context, error, throwType);

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			App.getApp().exit();

			return false;
		}
	}

	public static boolean handle(Context context, String error) {
		return handle(context, error, ThrowType.CUSTOM);
	}

	public static boolean handle(Context context, Throwable ex, ThrowType throwType) {
		String error = getLogMsg(ex);

		return handle(context, error, throwType);
	}

	public static boolean handle(Context context, Throwable ex) {
		return handle(context, ex, ThrowType.EXCEPTION);
	}

	private static String getLogMsg(Throwable ex) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Appends the trace of each nested cause in turn, walking getCause until it returns null.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();

		return writer.toString();
	}

	private static void showDialog(final Context context, final int errorType, final String error, final IOnOkListener handle) {
		// A new thread with its own Looper lets the dialog be shown from any caller thread. The
		// loop quits once the dialog is dismissed, so the thread ends with it.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// Captured before loop() so the dismiss listener quits this thread's loop.
				final Looper looper = Looper.myLooper();
				PromptBoxUtil.showString(context, errorType, error, handle).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						looper.quitSafely();
					}
				});
				// Blocks here, handling the dialog's events, until onDismiss quits the looper.
				Looper.loop();
			}
		}.start();
	}

	private static void showDialog(Context context, String error, ThrowType throwType) {
		// Unknown errors get an OK action that exits the app; every other kind leaves the app
		// running.
		if (throwType.equals(ThrowType.UNKONWN)) {
			showDialog(context, R.string.unknown_error, error, new IOnOkListener() {

				@Override
				public void handle() {
					App.getApp().exit();
				}

			});
		} else {
			int errorType;
			if (throwType.equals(ThrowType.CUSTOM)) {
				errorType = R.string.unknown_error;
			} else if (throwType.equals(ThrowType.SERVER)) {
				errorType = R.string.server_exception;
			} else if (throwType.equals(ThrowType.TIMEOUT)) {
				errorType = R.string.netword_timeout;
			} else {
				// EXCEPTION and any other kind fall back to the generic message, e.g.
				// handle(context, ex) shows unknown_error.
				errorType = R.string.unknown_error;
			}

			showDialog(context, errorType, error, new IOnOkListener() {

				@Override
				public void handle() {
				}

			});
		}
	}
}
