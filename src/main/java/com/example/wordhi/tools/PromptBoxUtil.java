/*
 * Builds and shows AlertDialogs from a few core builders; the other methods are overloads that
 * fill in defaults and forward. The defaults are R.string.system_hint for the title, R.string.ok
 * for the positive button and R.string.cancel for the negative one. There are three families: one
 * button that just closes, one button that calls IOnOkListener.handle, and two buttons that call
 * IOnOkCancelListener.handle or cancel. The showString variants use hard-coded button text, and
 * the two-argument one also uses a hard-coded title.
 */
package com.example.wordhi.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.wordhi.R;

public class PromptBoxUtil {
	
	/**
	 * The only method that returns its dialog; handle must be non-null, since the click calls it
	 * without a check.
	 */
	public static AlertDialog showString(Context context,int title,String msg,final IOnOkListener handle){
		return new AlertDialog.Builder(context).setTitle(title)
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handle.handle();
			}
		}).show();
	}
	
	/**
	 * Uses R.string.system_hint as the title but keeps the hard-coded button text of the method
	 * above.
	 */
	public static void showString(Context context,String msg,
			IOnOkListener handle){
		showString(context, R.string.system_hint, msg,handle);
	}
	
	/**
	 * The button has no listener, so pressing it only closes the dialog.
	 */
	public static void showString(Context context,String msg){
		new AlertDialog.Builder(context).setTitle("错误")
		.setMessage(msg)
		.setPositiveButton("确定", null).show();
	}
	
	/**
	 * Core one-button builder that the listener-less overloads just below all reach; its button
	 * only closes the dialog.
	 */
	public static void showDialog(Context context, int title, int msg,
			int pText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(pText, null).show();
	}

	public static void showTitleDialog(Context context, int msg,
			int pText) {
		showDialog(context, R.string.system_hint,
				msg, pText);
	}
	
	public static void showOkDialog(Context context,int title, int msg){
		showDialog(context, title,msg,R.string.ok);
	}
	
	public static void showTitleDialog(Context context, int msg) {
		showTitleDialog(context, msg, R.string.ok);
	}
	
	public static void showMsgDialog(Context context,int title,int msg,int pText) {
		showDialog(context, title, msg, pText);
	}

	// 一个IOnOkListener
	public static void showDialog(Context context, int title, int msg,
			int pText, final IOnOkListener handle) {
		// Core builder for the one-button listener overloads below; the click calls handle, which
		// must be non-null.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(pText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handle.handle();
					}
				}).show();
	}

	public static void showTitleDialog(Context context, int msg, int pText,
			IOnOkListener handle) {
		showDialog(context, R.string.system_hint, msg, pText, handle);
	}
	
	public static void showOkDialog(Context context,int title, int msg,IOnOkListener handle){
		showDialog(context, title,msg,R.string.ok,handle);
	}
	
	public static void showTitleDialog(Context context, int msg, IOnOkListener handle) {
		showTitleDialog(context, msg, R.string.ok, handle);
	}
	
	public static void showMsgDialog(Context context,int title,int msg,int pText,IOnOkListener handle) {
		showDialog(context, title, msg, pText, handle);
	}

	// 一个IOnOkCancelListener
	/**
	 * 显示一个可以点击确定与取消的Dialog。
	 * param title 标题，parameter msg 内容，parameter
	 * pText 确定的文字，parameter nText 取消的文字，IOnOkCancelListener
	 * 回调接口；
	 */
	public static void showDialog(Context context, int title, int msg,
			int pText, int nText, final IOnOkCancelListener handle) {
		// Core two-button builder with a resource message. The positive button calls handle and
		// the negative one calls cancel, so both methods must be implemented.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(pText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handle.handle();
					}
				}).setNegativeButton(nText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handle.cancel();
					}
				}).show();
	}
	/**
	 * Same as above but takes a String message, for text that is not a resource.
	 */
	public static void showDialog(Context context, int title, String msg,
			int pText, int nText, final IOnOkCancelListener handle) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(pText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handle.handle();
					}
				}).setNegativeButton(nText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handle.cancel();
					}
				}).show();
	}
	
	public static void showOkDialog(Context context,int title, int msg,int nText, final IOnOkCancelListener handle){
		showDialog(context, title,msg,R.string.ok,nText,handle);
	}
	public static void showOkDialog(Context context,int title, String msg,int nText, final IOnOkCancelListener handle){
		showDialog(context, title,msg,R.string.ok,nText,handle);
	}
	public static void showCancelDialog(Context context,int title, int msg,int pText, final IOnOkCancelListener handle){
		showDialog(context, title,msg,pText,R.string.cancel,handle);
	}
	
	public static void showOkCancelDialog(Context context, int title, int msg,
			final IOnOkCancelListener handle) {
		showOkDialog(context, title,msg,R.string.cancel,handle);
	}
	public static void showOkCancelDialog(Context context, int title, String msg,
			final IOnOkCancelListener handle) {
		showOkDialog(context, title,msg,R.string.cancel,handle);
	}

	/**
	 * 显示一个默认标题的包含两个可以点击按钮的Dialog。
	 * parameter msg 内容，parameter
	 * pText 确定的文字，parameter nText 取消的文字，IOnOkCancelListener
	 * 回调接口；
	 */
	public static void showTitleDialog(Context context, int msg,
			int pText, int nText, IOnOkCancelListener handle) {
		showDialog(context, R.string.system_hint, msg,
				pText, nText, handle);
	}

	/**
	 * 默认标题、按钮文字的Dialog, 确定默认为R.string.ok，取消的文字默认为
	 * R.string.cancel.
	 * 
	 * @param msg
	 *            内容
	 * @param handle
	 *            实现改接口，在里面处理点击确定的事件。
	 */
	public static void showTitleDialog(Context context, int msg,
			IOnOkCancelListener handle) {
		// Example: this passes system_hint to showOkCancelDialog, which adds cancel as the
		// negative text; showOkDialog then adds ok, ending in showDialog(context, system_hint,
		// msg, ok, cancel, handle).
		showOkCancelDialog(context, R.string.system_hint, msg, handle);
	}
	public static void showTitleDialog(Context context, String msg,
			IOnOkCancelListener handle) {
		showOkCancelDialog(context, R.string.system_hint, msg, handle);
	}

	/**
	 * 取消按钮上的文字默认为R.string.cancel的Dialog
	 * 
	 * @param msg
	 *            内容
	 * @param pText
	 *            确定按钮上的文字
	 * @param handle
	 *            实现IOnOkCancelListener接口。
	 */
	public static void showTitleDialog(Context context, int msg, int pText,
			IOnOkCancelListener handle) {
		// Only the negative text is defaulted here; the title comes from the next overload in the
		// chain.
		showTitleDialog(context, msg, pText, R.string.cancel, handle);
	}

	/**
	 * The message is always R.string.unknown_error; the two int arguments after title are the
	 * button texts, not a message.
	 */
	public static void showMsgDialog(Context context,int title,int pText,int nText, IOnOkCancelListener handle) {
		showDialog(context, title, R.string.unknown_error,pText, nText, handle);
	}

	/**
	 * 默认是系统错误的Dialog
	 * 
	 * @param handle
	 *            OK或Cancel
	 */
	public static void showMsgDialog(Context context,
			IOnOkCancelListener handle) {
		// Fills every slot with defaults: system_hint title, unknown_error message, and ok and
		// cancel buttons.
		showMsgDialog(context, R.string.system_hint, R.string.ok, R.string.cancel, handle);
	}
			
	public interface IOnOkListener {// 实现Dilog中ok事件的回调接口
		public void handle();
	}

	public interface IOnOkCancelListener {// 实现Dilog中ok,cancel事件的回调接口。
		public void handle();

		public void cancel();
	}
}
