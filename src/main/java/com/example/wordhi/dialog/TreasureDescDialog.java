/*
 * Non-cancelable dialog shown after a reward, with the treasure's name, an optional description,
 * and any gold and vitality gained. The constructor only stores the values. onCreate builds the
 * views, hides each part whose value is empty or not positive, and sets the window width to 90% of
 * the screen width passed in. The ok button dismisses the dialog and then calls the listener from
 * setOnListener, if one was set before the click.
 */
package com.example.wordhi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.wordhi.R;

/**
 * 获得宝物后显示描述
 */
public class TreasureDescDialog extends Dialog {
	/**
	 * Applied to the icon text views so their characters draw in the icon font.
	 */
	private Typeface iconfont;
	private String name,desc;
	private int hpNum,goldNum;
	private boolean isGetTreasure;
	private int screenWidth;
	private IOnDialogListener listener;
	
	public TreasureDescDialog(Context context,Typeface iconfont,String name,String desc,
			int goldNum
			,int hpNum
			,boolean isGetTreasure
			,int screenWidth
	) {
		super(context);
		this.iconfont = iconfont;
		this.name = name;
		this.desc = desc;
		this.goldNum = goldNum;
		this.hpNum = hpNum;
		this.isGetTreasure=isGetTreasure;
		this.screenWidth = screenWidth;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_treasure_desc);
		
		//"恭喜你获得宝物"
		TextView tvGet = (TextView)findViewById(R.id.tv_gong_xi_get_baowu);
		
		// 宝物的名字
		TextView tvName = (TextView) findViewById(R.id.tv_name_treasure_dtd);
		tvName.setText(name);
		
		// 宝物的描述
		TextView tvDesc = (TextView) findViewById(R.id.tv_desc_treasure_dtd);
		// A null or empty description removes the view from the layout with GONE instead of
		// showing a blank line.
		if(desc == null || desc.equals("")){
			tvDesc.setVisibility(View.GONE);
		}else{
			tvDesc.setText(desc);
		}
		
		// 获得金币数量
		TextView tvGoldIco = (TextView) findViewById(R.id.tv_gold_ico_dtd);//图标
		TextView tvGoldNum = (TextView) findViewById(R.id.tv_gold_num_dtd);//数字
		// A gold value of 0 or less hides both the icon and the number. For example, 5 shows "金币 +
		// 5".
		if(goldNum > 0){
			tvGoldIco.setTypeface(iconfont);
			tvGoldNum.setText("金币 + "+goldNum);
		}else{
			tvGoldIco.setVisibility(View.GONE);
			tvGoldNum.setVisibility(View.GONE);
		}
		
		// 获得活力数量
		TextView tvHpIco = (TextView) findViewById(R.id.tv_hp_ico_dtd);//图标
		TextView tvHpNum = (TextView) findViewById(R.id.tv_hp_num_dtd);//数字
		// Same rule as for gold. For example, hpNum 3 shows "活力 + 3", and 0 hides both views.
		if(hpNum > 0){
			tvHpIco.setTypeface(iconfont);
			tvHpNum.setText("活力 + "+hpNum);
		}else{
			tvHpIco.setVisibility(View.GONE);
			tvHpNum.setVisibility(View.GONE);
		}
		
		// 确定键,加监听事件
		TextView tvOk = (TextView)findViewById(R.id.tv_ok_dtd);
		// When no treasure was received, the heading is cleared and the button shows R.string.ok.
		// Otherwise the layout's own texts stay.
		if( !isGetTreasure){//没有宝物
			tvGet.setText("");
			tvOk.setText(R.string.ok);
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed first, so the listener runs after it has closed.
				TreasureDescDialog.this.dismiss();
				if(listener != null){
					listener.ok(view);
				}
			}
		});
		
		// 不能取消
		setCancelable(false);
		
		// 宽度
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // For example, screenWidth 1080 gives 972 pixels. The int cast drops any fraction.
        lp.width  = (int) (screenWidth*0.9);
        this.getWindow().setAttributes(lp);
	}
	
	/**
	 * May be called before or after show. A null listener means ok only dismisses the dialog.
	 */
	public void setOnListener(IOnDialogListener listener) {
		this.listener = listener;
	}
	
	public interface IOnDialogListener {
		public void ok(View view);
	}
}
