/*
 * Keeps a local store of treasures and fetches treasure data from the server for the game screens.
 * The saving methods check for duplicate netIds through tDao and keep the static newTCount in step
 * with the rows flagged as new. The network methods each build a parameter map, start a
 * PostAsyncTask and parse the JSON reply in its callback, then pass a list or id to the caller's
 * AsynTaskHandle. The reply goes to handle, errorMsg, noData, serverException or exception. The
 * user object is shared with UserService, so token, HP and gold updates from submit are visible
 * app-wide.
 */
package com.example.wordhi.dao.biz;

import android.content.Context;

import com.example.wordhi.bean.Treasure;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.ContentBeanDao;
import com.example.wordhi.dao.imp.TreasureDaoImp;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.PostAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreasureBiz {

	/**
	 * Taken once from the UserService singleton. UserService changes that object in place rather
	 * than replacing it, so the token read here stays current after login.
	 */
	private Users user = UserService.getUserService().getUser();
	private ContentBeanDao.ItemsBeanDao tDao = new TreasureDaoImp();
	/**
	 * Static, so every TreasureBiz instance shares one count of treasures saved as new.
	 */
	public static int newTCount= 0;

	public boolean saveNewT(Context context,Treasure t) {
		t.isNew=true;
		// A netId already in storage returns false without saving, so a duplicate never raises
		// newTCount.
		boolean saved = tDao.isHava(context, t.netId)?false:tDao.save(context, t);
		if (saved) {
			newTCount++;
		}
		return saved;
	}

	public void setNewTCount(Context context){
		// Replaces any in-memory increments with the stored count. Call it after launch so that
		// setTIsOld sees a non-zero count when new rows exist.
		newTCount=tDao.getCount(context, 1);
	}

	public boolean setTIsOld(Context context){
		// The storage update runs only while the counter is positive, so a second call in a row is
		// a cheap no-op that returns true.
		if(newTCount>0){
			newTCount=0;
			return tDao.updateIsNew(context, 0);
		}else{
			return true;
		}
	}

	/**
	 * Linear scan in which the first matching netId wins. A null list, an empty list or a missing
	 * id all give an empty string, never null.
	 */
	public String getTName(List<Treasure> ts, int tid) {
		if (ts == null || ts.size() < 1)
			return "";
		for (Treasure t : ts) {
			if (t.netId == tid) {
				return t.name;
			}
		}
		return "";
	}

	/**
	 * Returns null when no netId matches. The list must not be null, because there is no guard as
	 * in getTName.
	 */
	public Treasure getT(List<Treasure> ts, int netId) {
		for (Treasure t : ts) {
			if (t.netId == netId)
				return t;
		}
		return null;
	}

	public void submit(final AsynTaskHandle<Integer> handle, Context context,
			final int tId, int noNetworkHandle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("itemid", tId + "");
		// The token comes from the shared user, so this call needs a completed login or register.
		params.put("token", user.getUserToken());
		PostAsyncTask<Integer> task = new PostAsyncTask<Integer>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							int recode = jsonObj.getInt("Recode");
							if (recode == 200) {
								JSONObject data = jsonObj.getJSONObject("Data");
								// A 200 reply with an empty Data object is reported as noData
								// rather than as success.
								if (data.length() < 1) {
									handle.noData();
								} else {
									// The new token, HP and gold are written into the shared user
									// before handle runs, so the callback already sees the updated
									// values.
									user.setUserToken(data.getString("Token"));
									user.setNowHp(data.getInt("Blood"));
									user.setNowGoldNum(data.getInt("Gold"));
									handle.handle(tId);
								}
							} else if (recode == 400) {
								handle.errorMsg(jsonObj.getString("Msg"));
							} else {
								handle.serverException();
							}
						} catch (Exception e) {
							e.printStackTrace();
							handle.exception(e);
						}
					}
				}, context, params, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/usergettreasure");
	}

	/**
	 * Shared by getList and getAdvTreasure. A parse error on any item goes to handle.exception, so
	 * the caller never gets a partial list.
	 */
	private void parseJson(String result, AsynTaskHandle<Treasure> handle) {
		List<Treasure> treasures = new ArrayList<Treasure>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			String recode = jsonObj.getString("Recode");
			if (recode.equals("200")) {
				JSONArray data = jsonObj.getJSONArray("Data");
				for (int i = 0; i < data.length(); i++) {
					Treasure t = new Treasure();
					JSONObject item = data.getJSONObject(i);
					t.netId = item.getInt("ItemId");
					t.name = item.getString("ItemName");
					t.advId = item.getInt("AdvId");
					t.footId = item.getInt("FootId");
					t.plotId = item.getInt("StoryId");
					t.introduce = item.getString("Description");
					// Effect is a JSON object held inside a string and parsed a second time. For
					// example, {"reward_gold":5,"reward_blood":2} gives rewardGold 5 and rewardHp
					// 2. An empty string leaves both at Treasure's defaults.
					String e = item.getString("Effect");
					if (e != null && !e.equals("")) {
						JSONObject event = new JSONObject(e);
						t.rewardGold = event.getInt("reward_gold");
						t.rewardHp = event.getInt("reward_blood");
					}
					treasures.add(t);
				}
				handle.handle(treasures);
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

	/**
	 * Sends no parameters, so the endpoint returns every item.
	 */
	public void getList(final AsynTaskHandle<Treasure> handle, Context context,
			int noNetworkHandle) {
		PostAsyncTask<Treasure> task = new PostAsyncTask<Treasure>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						parseJson(result, handle);
					}
				}, context, null, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/allitems");
	}

	/**
	 * Asks for all of the user's items and filters by footId on the client. For replies with
	 * FootId 3, 7 and 3 and a footId of 3, the list holds the two ItemIds from the first and third
	 * entries.
	 */
	public void getIdList(final AsynTaskHandle<Integer> handle,
			Context context, final int footId, int noNetworkHandle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getUserToken());
		PostAsyncTask<Integer> task = new PostAsyncTask<Integer>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						List<Integer> ts = new ArrayList<Integer>();
						try {
							JSONObject jsonObj = new JSONObject(result);
							String recode = jsonObj.getString("Recode");
							if (recode.equals("200")) {
								JSONArray data = jsonObj.getJSONArray("Data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.getJSONObject(i);
									if (item.getInt("FootId") == footId) {
										ts.add(item.getInt("ItemId"));
									}
								}
								handle.handle(ts);
							} else if (recode.equals("400")) {
								handle.errorMsg(jsonObj.getString("Msg"));
							} else {
								handle.serverException();
							}
						} catch (Exception e) {
							e.printStackTrace();
							handle.exception(e);
						}
					}
				}, context, params, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/useritem");
	}

	/**
	 * Same request as the footId overload, but it keeps every ItemId without filtering.
	 */
	public void getIdList(final AsynTaskHandle<Integer> handle,
			Context context, int noNetworkHandle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getUserToken());
		PostAsyncTask<Integer> task = new PostAsyncTask<Integer>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						List<Integer> ts = new ArrayList<Integer>();
						try {
							JSONObject jsonObj = new JSONObject(result);
							String recode = jsonObj.getString("Recode");
							if (recode.equals("200")) {
								JSONArray data = jsonObj.getJSONArray("Data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.getJSONObject(i);
									ts.add(item.getInt("ItemId"));
								}
								handle.handle(ts);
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
				}, context, params, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/useritem");
	}

	public void getAdvTreasure(final AsynTaskHandle<Treasure> handle,
			Context context, int advId, int noNetworkHandle) {
		Map<String, String> params = new HashMap<String, String>();
		// The same endpoint as getList, narrowed by these limit and id parameters. The reply uses
		// the same shape, so parseJson is reused.
		params.put("limit", "adventure");
		params.put("id", advId + "");
		PostAsyncTask<Treasure> task = new PostAsyncTask<Treasure>(
				new PostAsyncTask.ICallback() {

					@Override
					public void disponeData(String result) {
						parseJson(result,handle);
					}
				}, context, params, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/user/allitems");
	}

	public void getWideAreaTreasure(final AsynTaskHandle<Treasure> handle,
			Context context, int noNetworkHandle) {
		PostAsyncTask<Treasure> task = new PostAsyncTask<Treasure>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						List<Treasure> ts = new ArrayList<Treasure>();
						try {
							JSONObject jsonObj = new JSONObject(result);
							String recode = jsonObj.getString("Recode");
							if (recode.equals("200")) {
								JSONArray data = jsonObj.getJSONArray("Data");
								// This endpoint uses different keys (Id, Name, Random, Model) from
								// allitems, so it has its own parser.
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.getJSONObject(i);
									Treasure t = new Treasure();
									t.netId = item.getInt("Id");
									t.name = item.getString("Name");
									t.random = item.getInt("Random");
									t.introduce = item.getString("Description");
									String m = item.getString("Model");
									// Model is a nested JSON string like Effect. It is skipped
									// only when empty.
									if (!(m.equals(""))) {
										JSONObject event = new JSONObject(m);
										t.rewardGold = event
												.getInt("reward_gold");
										t.rewardHp = event.getInt("reward_blood");
									}
									ts.add(t);
								}
								handle.handle(ts);
							} else {
								handle.errorMsg(jsonObj.getString("Msg"));
							}
						} catch (Exception e) {
							handle.exception(e);
							e.printStackTrace();
						}
					}
				}, context, null, noNetworkHandle);
		task.ErrorCB = handle;
		task.execute("/v1/aditem/get");
	}
}
