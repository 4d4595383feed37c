/*
 * Full-screen loading overlay with a frame animation and a message, kept as one shared static
 * instance. Callers build it with setInstance(context), reach it with getInstance, and use meShow
 * and meDismiss to start or stop the animation together with showing or hiding the dialog.
 * getInstance returns null until setInstance has been called.
 */
package com.example.wordhi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wordhi.R;

/**
 * ProgressDialog(旋转)
 */
public class CustomProDialog extends Dialog{
	private static CustomProDialog instance = null;
	private AnimationDrawable mAd;
	private TextView tvMsg;
	
	public static synchronized CustomProDialog getInstance() {
		return instance;
	}
	
	public static synchronized void setInstance(Context context) {
		// Each call replaces the previous instance, dismissing it first if it is still showing.
		// The dialog is tied to the given context.
		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
		instance = new CustomProDialog(context);
		instance.setCancelable(true);//按返回键可以消失
	}
	
	private CustomProDialog(Context context) {
		this(context,R.string.word_hi_is_loading);
	}
	
	@SuppressLint("InlinedApi") private CustomProDialog(Context context,int tipMsg) {
		super(context,R.style.CustomProgressDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_progress_all);
		// The window is stretched to match its parent in both directions so the overlay covers the
		// screen.
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ImageView iv = (ImageView) findViewById(R.id.iv_dialog_progress_all);
		// The cast needs the layout's image drawable to be an AnimationDrawable. Any other
		// drawable throws ClassCastException here.
		mAd = (AnimationDrawable) iv.getDrawable();
		tvMsg = (TextView)findViewById(R.id.tv_dialog_progress_all_msg);
		tvMsg.setText(tipMsg);
	}
	
	public void meShow(){
		mAd.start();
		show();
	}

	public void meShow(int tipMsg){
		// tipMsg is a string resource id and replaces the text set at construction.
		tvMsg.setText(tipMsg);
		meShow();
	}
	
	public void meDismiss(){
		// This stops and dismisses this dialog object. After a later setInstance call, that object
		// may no longer be the shared instance.
		mAd.stop();
		if(instance != null){
			dismiss();
		}
	}
}
