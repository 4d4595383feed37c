/*
 * Backpack screen hosting a props fragment and a treasure fragment in R.id.fl_backpack. It toggles
 * between them by hiding one and adding or showing the other. The header shows the user's HP while
 * props are shown, and owned/total treasure counts while treasure is shown. The public setters let
 * other code update those header texts. onCreate must run view_init and param_init before it uses
 * the views and user.
 */
package com.example.wordhi.activty;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wordhi.R;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.fragment.PropsFragment;
import com.example.wordhi.fragment.TreasureFragment;
import com.example.wordhi.tools.CrashHandler;

@SuppressLint("Recycle")
public class BackpackActivity extends FragmentActivity{

	private PropsFragment propsFragment;
	private TreasureFragment treasureFragment;	
	private FragmentTransaction transaction;
	private TextView dynamic,dynamic_ico;
	private TextView treasureAllNum,treasureNum;
	private LinearLayout ll_choice;
	private Typeface iconfont;
	private Users user;
	
	/*
	 * 返回
	 */
	public void onBack(View view){
		finish();
	}
	
	
	private void view_init(){
		ll_choice = (LinearLayout) findViewById(R.id.ll_choice);
		dynamic_ico = (TextView) findViewById(R.id.tv_dynamic_ico);
		dynamic = (TextView) findViewById(R.id.tv_dynamic_num);
		treasureNum = (TextView) findViewById(R.id.tv_treasure_get_num);
		treasureAllNum = (TextView) findViewById(R.id.tv_treasure_all_num);
	}
	
	private void param_init(){
		user = UserService.getUserService().getUser();
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backpack);
		CrashHandler.getInstance().setContext(this);
		
		view_init();
		param_init();
	
		// Loads an icon font from assets so the icon TextView renders glyphs from it.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		
		dynamic_ico.setTypeface(iconfont);
		// user comes from UserService in param_init, which must have run before this line.
		dynamic.setText(user.getNowHp() +"");
		
		
		propsFragment = new PropsFragment();
		treasureFragment = new TreasureFragment();
		
		transaction = getSupportFragmentManager().beginTransaction();
		// Only props is attached at start; treasure is added the first time switchContent shows
		// it.
		transaction.add(R.id.fl_backpack, propsFragment);
		transaction.commit();
	}

	
	
	
	
	/**
	 * 道具
	 * @param view
	 */
	public void onProps(View view){
		treasureNum.setVisibility(View.GONE);
		treasureAllNum.setVisibility(View.GONE);
		dynamic_ico.setVisibility(View.VISIBLE);
		dynamic.setVisibility(View.VISIBLE);
		ll_choice.setBackgroundResource(R.drawable.choice_left);
		switchContent(treasureFragment, propsFragment);
	}
	
	/**
	 * 宝物
	 * @param view
	 */
	public void onTreasure(View view){
		dynamic_ico.setVisibility(View.GONE);
		dynamic.setVisibility(View.GONE);
		treasureNum.setVisibility(View.VISIBLE);
		treasureAllNum.setVisibility(View.VISIBLE);
		ll_choice.setBackgroundResource(R.drawable.choice_right);
		switchContent(propsFragment, treasureFragment);
	}
	/**
	 * 宝物加载
	 * @param ownedNum
	 * @param allNum
	 */
	public void setTreasure(int ownedNum,int allNum){
		// The two views read together as, for example, "3/" and "10", giving 3/10.
		treasureNum.setText(ownedNum + "/");
		treasureAllNum.setText(allNum +"");
	}
	
	/**
	 * 活力显示
	 * @param num
	 */
	public void setHuoLi(long num){
		dynamic.setText(num + "");
	}
	
	
	
	public void switchContent(Fragment from,Fragment to){
		// Switching a fragment to itself does nothing.
		if(from != to) {
			transaction = getSupportFragmentManager().beginTransaction();
			// A fragment not yet attached is added once; after that it is only shown, so its state
			// survives later switches.
			if(!to.isAdded()) {
				transaction.hide(from).add(R.id.fl_backpack, to);
			}else {
				transaction.hide(from).show(to);
			}
			// Allows the commit even after the activity state is saved, at the cost that the
			// change may be lost if state is restored.
			transaction.commitAllowingStateLoss();
		}
	}
}
