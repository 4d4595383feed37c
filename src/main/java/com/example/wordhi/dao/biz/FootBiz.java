/*
 * Fetches an adventure's footprint list from the server, sending advId and the user token. On
 * Recode 200 the callback builds Footprint objects, reports an empty list through noData, sorts
 * the rest by index and delivers them with handle(List). Recode 400 shows Msg; other codes and
 * parse errors go to the error callbacks.
 */
package com.example.wordhi.dao.biz;

import android.content.Context;

import com.example.wordhi.bean.Footprint;
import com.example.wordhi.bean.Users;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.PostAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 冒险的足迹
 */
public class FootBiz {
	/**
	 * The Users object is read once, when FootBiz is created; the token is taken from it at each
	 * call.
	 */
	private Users user = UserService.getUserService().getUser();

	/**
	 * 冒险的足迹列表，按顺序排列；没有足迹时回调noData
	 */
	public void getList(final AsynTaskHandle<Footprint> handle, Context context, int advId, int noNetworkHandle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("advId", advId + "");
		params.put("token", user.getUserToken());
		PostAsyncTask<Footprint> task = new PostAsyncTask<Footprint>(new PostAsyncTask.ICallback() {
			@Override
			public void disponeData(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String recode = jsonObj.getString("Recode");
					if (recode.equals("200")) {
						JSONArray data = jsonObj.getJSONArray("Data");
						List<Footprint> foots = new ArrayList<Footprint>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							Footprint foot = new Footprint();
							foot.netId = item.getInt("Id");
							foot.name = item.getString("Name");
							foot.index = item.getInt("Index");
							// The server's FirstStoryId becomes firstPlotId; the response has no
							// type, so type stays 0.
							foot.firstPlotId = item.getInt("FirstStoryId");
							foot.storiesCount = item.getInt("StoriesCount");
							foots.add(foot);
						}
						// An empty Data array stops here with noData, which by default closes the
						// progress dialog and shows a toast.
						if (foots.isEmpty()) {
							handle.noData();
							return;
						}
						Collections.sort(foots, new Comparator<Footprint>() {
							@Override
							public int compare(Footprint a, Footprint b) {
								// Ascending by index, so indexes 3, 1, 2 arrive as 1, 2, 3; equal
								// indexes keep server order because Collections.sort is stable.
								return a.index - b.index;
							}
						});
						handle.handle(foots);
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
		task.execute("/v1/foot/list");
	}
}
