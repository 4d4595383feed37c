/*
 * Shows the user's counts of two props in the backpack screen and lets a tap on either row use one
 * through propsBiz. onCreateView must run initParams before view_init, because view_init reads the
 * starting counts through propsBiz. Each tap hands propsBiz a callback. The callback shows the
 * returned count, greys that prop's background view once the count is below 1, and passes the
 * shared user's current HP to the hosting BackpackActivity.
 */
package com.example.wordhi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wordhi.R;
import com.example.wordhi.activty.BackpackActivity;
import com.example.wordhi.bean.Users;
import com.example.wordhi.constant.ColorFinal;
import com.example.wordhi.dao.biz.PropsBiz;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.tools.AsynTaskHandle;

/**
 * 道具fragment
 */
public class PropsFragment extends Fragment {
	/** 上下文 */
	private Activity context;
	/**
	 * The same object as context, cast once so the callbacks can report HP; the fragment must be
	 * hosted by a BackpackActivity, or the cast in initParams throws ClassCastException.
	 */
	private BackpackActivity backpack;
	
	/** 火力瓶view */
	private LinearLayout huoliProps;
	private LinearLayout ll_hljn;
	/** 纯哥像view*/
	private LinearLayout chungeProps;
	private LinearLayout ll_xcg;
	/** 火力瓶数量*/
	private TextView hljn;
	/** 纯哥像数量*/
	private TextView xcg;
	private TextView smbx;
	private TextView tszy;
	private TextView csqz;
	/** 道具业务类*/
	private PropsBiz propsBiz;
	/** 用户 */
	private Users user;
	
	/**
	 * 实例化对象
	 */
	private void initParams() {
		this.context = getActivity();
		backpack = (BackpackActivity)context;
		// The user comes from the UserService singleton, so the HP read later in the callbacks is
		// whatever that shared object holds at that moment.
		user = UserService.getUserService().getUser();
		propsBiz = new PropsBiz();
	}
	
	/**
	 * 使用火力瓶
	 */
	private void useHuoLi() {
		// The callback gets an Integer count and shows it as-is in hljn; the activity is passed
		// both to the handler and as the call's second argument.
		propsBiz.useHuoLi(new AsynTaskHandle<Integer>(context) {

			@Override
			public void handle(Integer propsNum) {
				
				// Appending an empty string turns the count into its decimal text, e.g. 4 becomes
				// "4".
				hljn.setText(propsNum + "");
				setHuoLiBG(propsNum);
				backpack.setHuoLi(user.getNowHp());
			}
			
		}, context);
	}
	
	private void useChunGe() {
		propsBiz.useChunGe(new AsynTaskHandle<Integer>(context) {

			@Override
			public void handle(Integer propsNum) {
				
				xcg.setText(propsNum + "");
				setChunGeBG(propsNum);
				backpack.setHuoLi(user.getNowHp());
			}
			
		}, context);
	}
	
	/**
	 * 设置火力背景色
	 * @param num
	 */
	private void setHuoLiBG(final int num) {
		// This only greys the view: 0 turns it grey, while 3 leaves whatever colour it already
		// has, so a count rising again does not restore the colour.
		if (num < 1) {
			huoliProps.setBackgroundColor(ColorFinal.C_999);
		}
	}
	
	private void setChunGeBG(final int propsNum) {
		if (propsNum < 1) {
			chungeProps.setBackgroundColor(ColorFinal.C_999);
		}
	}
	
	/**
	 * 初始化组件
	 * @param view
	 */
	private void view_init(View view) {
		huoliProps = (LinearLayout)view.findViewById(R.id.ll_props_hljn_bg_pf);
		chungeProps = (LinearLayout)view.findViewById(R.id.ll_props_xcg_bg_pf);
		hljn = (TextView)view.findViewById(R.id.tv_hljn);// 火力瓶
		// The starting counts are read at once from propsBiz, so initParams must already have
		// created it.
		int huoliNum = propsBiz.getHpPropsNum();
		hljn.setText(huoliNum + "");
		setHuoLiBG(huoliNum);
		xcg = (TextView)view.findViewById(R.id.tv_xcg);// 纯哥像
		int chungeNum = propsBiz.getChungePropsNum();
		xcg.setText(chungeNum + "");
		setChunGeBG(chungeNum);
		// Clicks are set on the outer rows ll_hljn and ll_xcg, while greying applies to the
		// separate background views found above.
		ll_hljn = (LinearLayout)view.findViewById(R.id.ll_hljn);
		ll_hljn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useHuoLi();
			}
		});
		ll_xcg = (LinearLayout)view.findViewById(R.id.ll_xcg);// 纯哥像
		ll_xcg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useChunGe();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.props_fragment, container, false);
		initParams();
		view_init(view);
		return view;
	}
}
