/*
 * Confirm or cancel dialog used when showing props or treasures. The constructor stores three
 * string resource ids and the listener, and onCreate applies the ids once the views exist.
 * Pressing ok calls the listener's back with the clicked view and then dismisses the dialog, while
 * cancel only dismisses it.
 */
package com.example.wordhi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.wordhi.R;

/**
 * 显示道具、宝物时使用
 */
public class PropsDialog extends Dialog {
	private TextView tvTile,tvTile2,tvOk,tvCancle;
	private int title,title2,okText;
	private OnCustomDialogListener customDialogListener;
	
	/**
	 * title, title2 and okText are string resource ids, passed to setText(int) in onCreate.
	 */
	public PropsDialog(Context context,int title,int title2,int okText,OnCustomDialogListener customDialogListener) {
		super(context);
		this.title = title;
		this.title2 = title2;
		this.okText = okText;
		this.customDialogListener = customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_props);
		
		// 提示文字
		tvTile = (TextView) findViewById(R.id.tile_dialog_props);
		tvTile.setText(title);
		
		// 描述文字
		tvTile2 = (TextView) findViewById(R.id.tile2_dialog_props);
		tvTile2.setText(title2);
		
		// 确定按钮
		tvOk = (TextView) findViewById(R.id.ok_dialog_props);
		tvOk.setText(okText);
		// The listener fields are set by field initializers when the object is built, so they are
		// already assigned by the time onCreate runs.
		tvOk.setOnClickListener(clickListener);
		
		// 取消按钮
		tvCancle = (TextView) findViewById(R.id.cancel_dialog_props);
		tvCancle.setOnClickListener(cancleListener);
	}
	
	/**
	 * 用于回调的接口
	 */
	public interface OnCustomDialogListener{
		public void back(View view);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// back is called without a null check, so the listener given to the constructor must
			// not be null. The callback runs before the dialog closes.
			customDialogListener.back(v);
			PropsDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener cancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PropsDialog.this.dismiss();
		}
	};
	
}
