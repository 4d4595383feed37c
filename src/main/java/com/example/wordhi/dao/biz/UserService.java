/*
 * Holds the app's one logged-in user and the calls that fill it. register, login, getTheLast and
 * TreasureBiz.submit all write into the same mUser object instead of replacing it, so references
 * held elsewhere stay valid. The login details and an unlock-tip flag are kept in
 * SharedPreferences, and the reading position is synced with the server. Each network call posts a
 * parameter map through PostAsyncTask and parses the Recode/Data/Msg reply in its callback. The
 * result goes to the caller's AsynTaskHandle through handle, noData, errorMsg, serverException or
 * exception.
 */
package com.example.wordhi.dao.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.example.wordhi.App;
import com.example.wordhi.R;
import com.example.wordhi.bean.Props;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.bean.Users;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.PostAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserService {
	private static UserService userService;

	private Users mUser = new Users();

	/**
	 * Created lazily on first call. After that, every caller gets the same instance and so the
	 * same mUser.
	 */
	public static UserService getUserService() {
		return userService == null ? userService = new UserService()
				: userService;
	}

	public boolean setIsUnlockTip(Context context) {
		SharedPreferences mShared = context.getSharedPreferences("unlock_tip",
				Activity.MODE_PRIVATE);
		Editor edit = mShared.edit();
		edit.putBoolean("isUnlockTip", true);
		// commit writes synchronously and returns whether the write succeeded.
		return edit.commit();
	}

	public boolean getIsUnlockTip(Context context) {
		SharedPreferences mShared = context.getSharedPreferences("unlock_tip",
				Activity.MODE_PRIVATE);
		// Stays false until setIsUnlockTip has committed true.
		return mShared.getBoolean("isUnlockTip", false);
	}

	public boolean saveShared(Context c, Users user) {
		// The preference file is named after the Users class, so saveShared, clearShared and
		// getShared all read and write the same store.
		SharedPreferences mShared = c.getSharedPreferences(Users.class
				.getSimpleName(), Activity.MODE_PRIVATE);
		Editor edit = mShared.edit();
		edit.putString("nickname", user.nickname);
		edit.putString("email", user.getEmail());
		edit.putString("password", user.getPassword());
		return edit.commit();
	}
	public boolean clearShared(Context c){
		SharedPreferences mShared = c.getSharedPreferences(Users.class
				.getSimpleName(), Activity.MODE_PRIVATE);
		Editor edit = mShared.edit();
		// Only the password is blanked. The nickname and email stay, so getShared afterwards
		// returns them with an empty password.
		edit.putString("password","");
		return edit.commit();
	}

	public Users getShared(Context c) {
		SharedPreferences mShared = c.getSharedPreferences(Users.class
				.getSimpleName(), Activity.MODE_PRIVATE);
		// Fields that were never saved come back as null. A cleared password comes back as an
		// empty string, not null.
		Users user = new Users();
		user.nickname = mShared.getString("nickname", null);
		user.setEmail(mShared.getString("email", null));
		user.setPassword(mShared.getString("password", null));
		return user;
	}

	private void parseRegisterJson(String result,
			AsynTaskHandle<Users> handle) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			String recode = jsonObj.getString("Recode");
			if (recode.equals("200")) {
				JSONObject data = jsonObj.getJSONObject("Data");
				// A 200 reply with an empty Data object is reported as noData, and mUser is left
				// unchanged.
				if (data.length() < 1) {
					handle.noData();
				} else {
					mUser.nickname = data.getString("Nickname");
					mUser.setEmail(data.getString("Email"));
					mUser.setUserToken(data.getString("Token"));
					mUser.setNowHp(data.getInt("Blood"));
					mUser.setMaxHp(data.getInt("MaxBlood"));
					mUser.setNowGoldNum(data.getInt("Gold"));
					// The props list is rebuilt from the reply and replaces the old one as a
					// whole.
					List<Props> props = new ArrayList<Props>();
					JSONArray items = data.getJSONArray("Item");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						Props p = new Props();
						p.id = item.getInt("Item_id");
						p.num = item.getInt("Item_num");
						p.name = propsName(p.id);
						props.add(p);
					}
					mUser.setProps(props);
					handle.handle(mUser);
				}
			} else if (recode.equals("400")) {
				handle.errorMsg(jsonObj.getString("Msg"));
			} else {
				handle.serverException();
			}
		} catch (Exception e) {
			handle.exception(e);
			e.printStackTrace();
		}

	}

	/** 道具名即其对话框的标题 */
	private static String propsName(int propsId) {
		// Only ids 271 and 273 map to a dialog title string. Any other id gets an empty name.
		return propsId == 271 ? App.getApp().getString(R.string.dialog_huoli_title)
				: propsId == 273 ? App.getApp().getString(R.string.dialog_chunge_title) : "";
	}

	private void parseLoginJson(String result,
			final AsynTaskHandle<Users> handle) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			String recode = jsonObj.getString("Recode");
			if (recode.equals("200")) {
				JSONObject data = jsonObj.getJSONObject("Data");
				if (data.length() < 1) {
					handle.noData();
				} else {
					mUser.nickname = data.getString("Nickname");
					// Unlike the register parser, login also reads Username into the user's name.
					mUser.setName(data.getString("Username"));
					mUser.setEmail(data.getString("Email"));
					mUser.setUserToken(data.getString("Token"));
					mUser.setNowHp(data.getInt("Blood"));
					mUser.setMaxHp(data.getInt("MaxBlood"));
					mUser.setNowGoldNum(data.getInt("Gold"));
					List<Props> props = new ArrayList<Props>();
					JSONArray items = data.getJSONArray("Item");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						Props p = new Props();
						p.id = item.getInt("Item_id");
						p.num = item.getInt("Item_num");
						p.name = propsName(p.id);
						props.add(p);
					}
					mUser.setProps(props);
					handle.handle(mUser);
				}
			} else if (recode.equals("400")) {
				handle.errorMsg(jsonObj.getString("Msg"));
			} else {
				handle.serverException();
			}
		} catch (Exception e) {
			handle.exception(e);
			e.printStackTrace();
		}
	}

	public Users getUser() {
		return mUser;
	}

	public void register(Context context, final AsynTaskHandle<Users> handle,
			Users user, int noNetworkHandle) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("nickname", user.nickname);
		map.put("email", user.getEmail());
		map.put("password", user.getPassword());
		PostAsyncTask<Users> task = new PostAsyncTask<Users>(
				new PostAsyncTask.ICallback() {

					@Override
					public void disponeData(String result) {
						parseRegisterJson(result, handle);
					}
				}, context, map, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/register");
	}

	public void login(Context context, final AsynTaskHandle<Users> handle,
			String email, String pwd, int noNetworkHandle) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		map.put("password", pwd);
		PostAsyncTask<Users> task = new PostAsyncTask<Users>(
				new PostAsyncTask.ICallback() {

					@Override
					public void disponeData(String result) {
						parseLoginJson(result, handle);
					}
				}, context, map, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/login");
	}

	public void getTheLast(final AsynTaskHandle<Users> handle, Context context,
			int noNetworkHandle) {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the token from the last login. The reply's new token then overwrites it for later
		// calls.
		params.put("token", mUser.getUserToken());
		PostAsyncTask<Users> task = new PostAsyncTask<Users>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {

						try {
							JSONObject jsonObj = new JSONObject(result);
							String recode = jsonObj.getString("Recode");
							if (recode.equals("200")) {
								// There is no empty-Data check here. A missing field throws and is
								// reported through handle.exception.
								JSONObject data = jsonObj
										.getJSONObject("Data");
								mUser.setUserToken(data.getString("Token"));
								mUser.setNowHp(data.getInt("Blood"));
								mUser.setMaxHp(data.getInt("MaxBlood"));
								mUser.setNowGoldNum(data.getInt("Gold"));
								handle.handle(mUser);
							} else if (recode.equals("201")
									|| recode.equals("400")) {
								handle.errorMsg(jsonObj.getString("Msg"));
							} else {
								handle.serverException();
							}
						} catch (Exception e) {
							handle.exception(e);
							e.printStackTrace();
						}
					}
				}, context, params, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/upblood");
	}
	public void saveReadTo(final AsynTaskHandle<ReadTo> handle,Context context,final ReadTo readTo,int noNetworkHandle){
		Map<String, String> params = new HashMap<String, String>();
		// readTo's adv, foot and plot must all be set, since their netIds and the plot rate are
		// sent as strings.
		params.put("advId", readTo.adv.netId+"");
		params.put("footId", readTo.foot.netId+"");
		params.put("storyId", readTo.plot.netId+"");
		params.put("rate", readTo.plot.rate+"");
		params.put("token", mUser.getUserToken());
		PostAsyncTask<ReadTo> task = new PostAsyncTask<ReadTo>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String recode = jsonObj.getString("Recode");
							if (recode.equals("200")) {
									// On success the same readTo passed in is handed back. Nothing
									// from the reply is read.
									handle.handle(readTo);
							}else if(recode.equals("400")){
								// For 400 a fixed message is shown instead of the server's Msg.
								handle.errorMsg("保存阅读进度失败");
							}  else {
								handle.serverException();
							}
						} catch (Exception e) {
							handle.exception(e);
							e.printStackTrace();
						}
					}
				}, context, params, noNetworkHandle);
		task.ErrorCB=handle;
		task.execute("/v1/foot/usersync");
	}
	public void getReadPro(final AsynTaskHandle<ReadTo> handle,Context context,int noNetworkHandle){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mUser.getUserToken());
		PostAsyncTask<ReadTo> task = new PostAsyncTask<ReadTo>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						List<ReadTo> reads=new ArrayList<ReadTo>();
						// A new formatter for each reply, because SimpleDateFormat is not
						// thread-safe and sharing one across callbacks could corrupt parsing.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							JSONObject jsonObj = new JSONObject(result);
							String recode = jsonObj.getString("Recode");
							if (recode.equals("200")) {
								JSONArray data = jsonObj.getJSONArray("Data");
								if(data.length()<1){
									handle.noData();
								}else{
									for (int i = 0; i < data.length(); i++) {
										JSONObject item=data.getJSONObject(i);
										// This relies on new ReadTo() already holding adv, foot
										// and plot objects, since only their fields are assigned.
										ReadTo read=new ReadTo();
										read.adv.netId=item.getInt("AdvId");
										read.foot.netId=item.getInt("FootId");
										read.plot.netId=item.getInt("StoryId");
										// Rate arrives as a string. For example, "0.5" becomes
										// 0.5f, and a non-numeric value throws and goes to
										// handle.exception.
										read.plot.rate=Float.valueOf(item.getString("Rate"));
										// LastTime must match yyyy-MM-dd HH:mm:ss. Otherwise the
										// parse fails and the whole list is dropped through
										// handle.exception.
										read.lastReadTime=sdf.parse(item.getString("LastTime"));
										reads.add(read);
									}
									handle.handle(reads);
								}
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
				}, context, params, noNetworkHandle);
		task.ErrorCB=handle;
		task.execute("/v1/foot/getusersync");
	}
}
