/*
 * Spends the user's HP items after checking the local count, asking for confirmation and checking
 * how much HP the user can still gain. useHuoLi and useChunGe open a dialog, and useProps fetches
 * fresh user data and decides whether to warn. submitProps posts the request and writes the
 * returned token, HP and remaining count back onto the user. Item counts are read and written
 * through the user's Props list by id.
 */
package com.example.wordhi.dao.biz;

import android.content.Context;
import android.view.View;

import com.example.wordhi.R;
import com.example.wordhi.bean.Props;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dialog.PropsDialog;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.PostAsyncTask;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.SoundPoolUtil;
import com.example.wordhi.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PropsBiz {
	private Users user;
	/**
	 * Item ids matched against the user's props and appended to the request path. useHuoLi pairs
	 * this one with a gain of 5000, and useChunGe pairs the next one with 25000.
	 */
	private final int hpPropsId = 271;
	private final int chungePropsId = 273;
	public interface OnProps{
		void back();
	}
	public PropsBiz(){
		user = UserService.getUserService().getUser();
	}
	public void submitProps(final AsynTaskHandle<Integer> handle,Context context,final int propsId,int noNetworkHandle){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getUserToken());
		PostAsyncTask<Integer> task = new PostAsyncTask<Integer>(new PostAsyncTask.ICallback() {
			@Override
			public void disponeData(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String recode = jsonObj.getString("Recode");
					if(recode.equals("200")){			
						JSONObject dataObj = jsonObj.getJSONObject("Data");
						user.setUserToken(dataObj.getString("Token"));
						user.setNowHp(dataObj.getInt("Blood"));
						int propsNum = dataObj.getInt("Num");	
						// Stores the count, then reads it back, so the handle gets 0 when the user
						// has no props entry with this id.
						setPropsNum(propsId,propsNum);
						handle.handle(getPropsNum(propsId));
					}else if(recode.equals("400")){
						handle.errorMsg(jsonObj.getString("Msg"));
					}else{
						handle.serverException();
					}
				} catch (Exception e) {
					handle.exception(e);
					e.printStackTrace();
				}
			}
		}, context,params,noNetworkHandle);
		task.ErrorCB = handle;
		// The id is appended without a separator, e.g. 271 gives /v1/item/action271.
		task.execute("/v1/item/action" + propsId);
	}
	
	/**
	 * Fetches the latest user data before deciding. For example, max 20000, now 18000 and addHp
	 * 5000 gives add 2000, which is below 5000, so a dialog asks whether to use the item anyway.
	 */
	private void useProps(final Context context,final int propsId,final int addHp,final AsynTaskHandle<Integer> handle){
		UserService.getUserService().getTheLast(new AsynTaskHandle<Users>(context) {
			@Override
			public void handle(Users userNowInfo) {
				//两个值的时间尽可能相差不会很大
				long add = userNowInfo.getMaxHp() - userNowInfo.getNowHp();
				// At full HP, nothing is sent.
				if(add == 0){
					ToastUtil.show(R.string.is_max_huoli);
				}else if(add >= addHp){
					submitProps(handle, context, propsId,1);
				}else{
					String hp_add_is_less_tip = String.format(context.getResources().getString(R.string.hp_add_is_less_tip),add,getPropsName(propsId));
					PromptBoxUtil.showTitleDialog(context, hp_add_is_less_tip,new PromptBoxUtil.IOnOkCancelListener() {
						@Override
						public void handle() {
							submitProps(handle, context, propsId,1);
						}
						
						@Override
						public void cancel() {
							
						}
					});
				}		
			}
			
			@Override
			public void timeoutException() {
				// Retry runs the whole check again, including the fresh user fetch.
				PromptBoxUtil.showTitleDialog(context, R.string.netword_timeout,R.string.retry,new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						useProps(context, propsId, addHp,handle);
					}
				});
			}
		},context,1);
	}
	
	public void useHuoLi(final AsynTaskHandle<Integer> handle,final Context context){
		// The sound plays before the count check, so it also plays when the count is zero.
		SoundPoolUtil.getInstance().addHp();
		if(getHpPropsNum() <= 0){
			PromptBoxUtil.showTitleDialog(context, R.string.props_zero);
		}else{
			new PropsDialog(context, R.string.dialog_huoli_title, R.string.dialog_huoli_title2, R.string.use,new PropsDialog.OnCustomDialogListener() {
				@Override
				public void back(View view) {
					useProps(context,hpPropsId,5000,handle);
				}
			}).show();		
		}
	}
	public void useChunGe(final AsynTaskHandle<Integer> handle,final Context context){
		int chungeNum = getPropsNum(chungePropsId);
		SoundPoolUtil.getInstance().useChunge();
		if(chungeNum <= 0){
			PromptBoxUtil.showTitleDialog(context, R.string.props_zero);
		}else{
			new PropsDialog(context, R.string.dialog_chunge_title, R.string.dialog_chunge_title2, R.string.use,new PropsDialog.OnCustomDialogListener() {
				@Override
				public void back(View view) {
					useProps(context,chungePropsId,25000,handle);
				}
			}).show();
		}
	}
	/**
	 * Updates only the first matching entry; an absent id changes nothing.
	 */
	private void setPropsNum(int propsId,int num){
		for(Props p : user.getProps()){
			if(p.id == propsId){			
				p.num = num;
				break;
			}
		}
	}
	/**
	 * Returns 0 when the user has no entry with this id.
	 */
	private int getPropsNum(int propsId){
		for(Props p : user.getProps()){
			if(p.id == propsId){
				return p.num;
			}
		}
		return 0;
	}
	public int getHpPropsNum(){
		return getPropsNum(hpPropsId);
	}
	public int getChungePropsNum(){
		return getPropsNum(chungePropsId);
	}
	/**
	 * Returns an empty string when no entry matches.
	 */
	public String getPropsName(int propsId){
		for(Props p : user.getProps()){
			if(p.id == propsId){
				return p.name;
			}
		}
		return "";
	}
}
