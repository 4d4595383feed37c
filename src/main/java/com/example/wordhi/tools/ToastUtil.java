/*
 * Shows short messages in toasts built from a custom toast layout. init builds one shared toast
 * that both single-argument show overloads reuse, so init must run before them. show with a
 * Context builds a separate toast on each call.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wordhi.R;

public class ToastUtil {
	private static Toast toast;
	private static TextView toastView;

	public static void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastLayout = inflater.inflate(R.layout.toast, null);
		toastView = (TextView) toastLayout.findViewById(R.id.tv_toast);
		toast = new Toast(context);
		toast.setView(toastLayout);
	}

	/**
	 * msg is a string resource id, resolved by the TextView.
	 */
	public static void show(int msg) {
		toastView.setText(msg);
		toast.show();
	}

	public static void show(String msg) {
		toastView.setText(msg);
		toast.show();
	}

	/**
	 * Needs no prior init and leaves the shared toast untouched.
	 */
	public static void show(Context context, String msg) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastLayout = inflater.inflate(R.layout.toast, null);
		Toast toast = new Toast(context);
		toast.setView(toastLayout);

		TextView tv = (TextView) toastLayout.findViewById(R.id.tv_toast);
		tv.setText(msg);
		toast.show();
	}
}
