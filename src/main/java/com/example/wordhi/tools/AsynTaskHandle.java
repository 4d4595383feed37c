/*
 * Base callback for async requests. Success arrives through handle(T) or handle(List), both empty
 * by default. Every error method first calls havaError to close the shared progress dialog, and
 * all except notNetwork then show a toast.
 */
package com.example.wordhi.tools;

import android.content.Context;

import com.example.wordhi.R;
import com.example.wordhi.dialog.CustomProDialog;

import java.util.List;

/**
 * 异步请求的结果回调。调用者重写需要的方法，默认的实现关闭进度框并提示用户。
 */
public abstract class AsynTaskHandle<T> {
	protected Context context;

	public AsynTaskHandle(Context context) {
		this.context = context;
	}

	public void handle(T t) {
	}

	public void handle(List<T> ts) {
	}

	public void noData() {
		havaError();
		ToastUtil.show(R.string.no_data);
	}

	public void errorMsg(String msg) {
		havaError();
		ToastUtil.show(msg);
	}

	/**
	 * By default the exception is ignored and the generic unknown-error message is shown.
	 */
	public void exception(Exception e) {
		exception();
	}

	public void exception() {
		havaError();
		ToastUtil.show(R.string.unknown_error);
	}

	/**
	 * 出错时关闭共用的进度框
	 */
	public void havaError() {
		CustomProDialog dialog = CustomProDialog.getInstance();
		if (dialog != null) {
			dialog.meDismiss();
		}
	}

	public void notNetwork() {
		havaError();
	}

	public void serverException() {
		havaError();
		ToastUtil.show(R.string.server_exception);
	}

	public void timeoutException() {
		havaError();
		ToastUtil.show(R.string.netword_timeout);
	}
}
