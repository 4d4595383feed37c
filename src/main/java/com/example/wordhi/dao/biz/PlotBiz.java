/*
 * Loads one story node into a ReadTo, either from the server or from a bundled asset, and turns
 * its text into display content plus a map of treasure characters. Both sources go through
 * setPlotJson, which fills content, the treasure list and the actions. Only the network path also
 * writes the user's token and HP and the plot's word count and flags. Callers then run
 * setTPosition to strip the anchor tags and index each treasure character in indexTs, and can use
 * setParagraph, setPlotTIsSC or clearTs on that same state.
 */
package com.example.wordhi.dao.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.example.wordhi.R;
import com.example.wordhi.bean.Action;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.bean.Treasure;
import com.example.wordhi.bean.Users;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.PostAsyncTask;
import com.example.wordhi.tools.ThrowableHandle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlotBiz {
	private Context mContext;
	//网络请求数据参数化
	private Users user;
	private ReadTo readTo;
	
	/**
	 * Stays null until setPlotJson finds non-blank story text, so setParagraph and setTPosition
	 * must run after a load.
	 */
	public String content;
	/**
	 * Keys are character positions in content after setTPosition has removed the anchor tags; each
	 * value covers one character of a treasure name.
	 */
	public Map<Integer, Treasure> indexTs;
	
	@SuppressLint("UseSparseArrays")
	public PlotBiz(Context context,ReadTo readTo){
		mContext = context;
		this.readTo = readTo;
		// Token and HP from network responses are written back onto this user object.
		user = UserService.getUserService().getUser();
		
		indexTs = new HashMap<Integer, Treasure>();
		getTIconFont();
	}
	
	//Treasure icon --> icon font
	private String[] mTIconFont;
	/**
	 * Loads three icon-font glyphs from string resources; only index 2 is read, by setTPosition.
	 */
	public void getTIconFont(){
		String star = mContext.getResources().getString(R.string.icon_star);
		String duosucai = mContext.getResources().getString(R.string.icon_duosucai);
		String huaxie = mContext.getResources().getString(R.string.icon_chemical_bottle);
		mTIconFont = new String[]{star,huaxie,duosucai};
	}
	
	public void getPlots(final AsynTaskHandle<ReadTo> handle,int noNetworkHandle){
		// With no ReadTo or any non-positive id, no request is sent and the failure goes to
		// ThrowableHandle, not to the handle.
		if(!ReadToBiz.getInstance().isHavaReadTo(readTo)){
			ThrowableHandle.handle(mContext, "getPlots isHavaReadTo false");
			return;
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("token", user.getUserToken());
		params.put("advId", readTo.adv.netId + "");
		params.put("footId", readTo.foot.netId + "");
		params.put("storyId", readTo.plot.netId + "");
		PostAsyncTask<ReadTo> task = new PostAsyncTask<ReadTo>(new PostAsyncTask.ICallback() {
			@Override
			public void disponeData(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String recode = jsonObj.getString("Recode");
					// On 200, readTo is filled before it is handed back; 201 and 400 carry a Msg
					// for the user; any other code counts as a server fault. Parse errors reach
					// handle.exception.
					if(recode.equals("200")){
						
						setPlotJson(jsonObj,readTo,true);
						handle.handle(readTo);
					}else if(recode.equals("201") || recode.equals("400")){
						handle.errorMsg(jsonObj.getString("Msg"));
					}else{
						handle.serverException();
					}
				} catch (Exception e) {
					handle.exception(e);
					e.printStackTrace();
				}
			}
		}, mContext,params,noNetworkHandle);
		// Lets the task report transport failures to the same handle.
		task.ErrorCB = handle;
		task.execute("/v1/story/story");
	}
	
	/**
	 * Trims, then puts two U+3000 spaces before the first line and after each newline. This shifts
	 * later characters, so indexTs keys built earlier no longer match content.
	 */
	public void setParagraph(){
		content = content.trim();
		content = "\u3000\u3000"+content.replace("\n", "\n\u3000\u3000");
	}
	
	/**
	 * isNet is true only for server data; asset data leaves the user and the plot's counters
	 * untouched.
	 */
	private void setPlotJson(JSONObject jsonObj,ReadTo readTo,boolean isNet) throws Exception{
		JSONObject jsonData = jsonObj.getJSONObject("Data");
		if(isNet){
			//更新用户数据
			user.setUserToken(jsonData.getString("Token"));		
			user.setNowHp(jsonData.getInt("Blood"));
			//剧情
			readTo.plot.netWordNum = Integer.parseInt(jsonData.getString("Wordcount"));		
			readTo.plot.IsMaster = jsonData.getInt("IsMaster");
			readTo.plot.IsEnd = jsonData.getInt("IsEnd");
		}
		
		JSONObject jsonStory = jsonData.getJSONObject("Story");
		// Text is itself a JSON string; when it is blank, content keeps its earlier value.
		String textJson = jsonStory.getString("Text");
		String text = textJson.trim();
		Log.e("text", text);
		if(!text.equals("")){
			JSONObject textObj = new JSONObject(textJson);
			//剧情描述
			content = textObj.getString("text").trim();
		}

		List<Treasure> treasures = new ArrayList<Treasure>();
		JSONArray itemsArray = jsonData.getJSONArray("Items");
		for(int i = 0; i < itemsArray.length();++i){
			JSONObject itemObj = itemsArray.getJSONObject(i);
			Treasure t = new Treasure();
			t.netId = itemObj.getInt("Id");
			t.name = itemObj.getString("Name");
			t.introduce = itemObj.getString("Description");
			int hide = itemObj.getInt("Hide");
			t.isHide = hide == 1;
			//随机机率
			t.random = itemObj.getDouble("Random");
			String effectText = itemObj.getString("Effect");
			/** Effect
			{"reward_gold":20,"reward_max_blood":0,"reward_blood":0,"item_sell_price":38}
			*/
			if(effectText != null && !effectText.equals("")){
				JSONObject effectObj = new JSONObject(effectText);
				//售价
				t.sellPrice = effectObj.getInt("item_sell_price");
				//金币
				t.rewardGold = effectObj.getInt("reward_gold");
				//活力值
				t.rewardHp = effectObj.getInt("reward_blood");
				//活力值上限
				t.rewardMaxHp = effectObj.getInt("reward_max_blood");
			}

			treasures.add(t);
		}
		
		// Replaces the plot's list outright rather than adding to it.
		readTo.plot.treasures = treasures;		

		//选项们进行赋值
		List<Action> actions = new ArrayList<Action>();
		// The actions come from the Story object, not from Data.
		JSONArray actionArray = jsonStory.getJSONArray("Actrions");
		for(int i = 0; i < actionArray.length();++i){
			JSONObject actionObj = actionArray.getJSONObject(i);

			Action action = new Action();
			action.name = actionObj.getString("Name");
			action.nextPlotId = actionObj.getInt("Next");
			action.shake = actionObj.getString("Shake");
			action.sound = actionObj.getString("Sound");
			actions.add(action);
		}
		readTo.plot.actions = actions;
	}
	//<a href=id>
	public void setTPosition(List<Integer> userTreasuresId){
		// Each pass handles the first anchor and rewrites content, so later anchors are found in
		// the updated text. Example: ab<a href="12">cd</a>e gives aStart 2 and aEnd 17, the name
		// starts at 2+11+2=15, the name is "cd", content becomes abcde, and keys 2 and 3 map to
		// "c" and "d".
		while(content.contains("<a href=\"") && content.contains("</a>")){
			int aStart = content.indexOf("<a href=\"");
			
			int aEnd = content.indexOf("</a>");
			//在<a href="id">中取id
			String sid = "";
			int tIdStart = aStart + 9;
			int aSE = 0;
			// Copies characters after the opening quote until the closing quote to get the id.
			while(true){
				String s = content.substring(tIdStart + aSE, tIdStart + aSE + 1);
				++aSE;
				if(s.equals("\"")){
					break;
				}else{
					sid += s;
				}
			}
			//id
			int tid = Integer.parseInt(sid);
			boolean isTSC = userTreasuresId.contains(tid);
			//获取道具显示的名字
			/** 
			<a href ="123">大明道具</a>
			取大明道具
			*/
			int tStartSubIndex = aStart + 11 + sid.length();
			String tName = content.substring(tStartSubIndex, aEnd);
			//去掉替换<a href ="123">
			//填入道具名字
			if(readTo.adv.netId == 153000000 && tid == -1){
				//机关
				content = content.substring(0, aStart) + tName + mTIconFont[2] + content.substring(aEnd + 4);
			}else{
				content = content.substring(0, aStart) + tName +content.substring(aEnd + 4);
			}
			/*
			 * 加入道具map，key为text字段中的位置
			 */
			for(int j = 0;j < tName.length(); ++j){
				Treasure t = new Treasure();
				t.netId = tid;
				t.startIndex = aStart + j;
				t.showName = tName.substring(j,j + 1);
				//添加道具是否收藏，考虑收藏折角
				t.isCollection = isTSC;
				indexTs.put(t.startIndex, t);
			}			
		}

	}
	//修改情节道具栈里指定道具收藏状态
	public void setPlotTIsSC(Treasure t){
		for (Map.Entry<Integer, Treasure> temp : indexTs.entrySet()) {
			Treasure plotT = temp.getValue();
			if(plotT.netId == t.netId){
				plotT.isCollection = true;  		
			}
		}
	}
	/**
	 * content is left as it is.
	 */
	public void clearTs(){
		indexTs.clear();
	}
	
	/**
	 * Reads plot/<plotId>.txt as UTF-8 JSON, sized by available(), and fills readTo without the
	 * user and plot fields that only server data sets. Any exception is printed and not passed on,
	 * so fields set before the failure stay set.
	 */
	public void getAssetsPlot(Context context,int plotId,ReadTo readTo){
		InputStream is = null;
		try {  
			is = context.getAssets().open("plot/"+plotId+".txt");      
			int size = is.available();  
			//Read the entire asset into a local byte buffer.  
			byte[] buffer = new byte[size];  
			is.read(buffer);               
			String json = new String(buffer, "UTF-8");   
			JSONObject jsonObj = new JSONObject(json);
			setPlotJson(jsonObj,readTo,false);
		}catch(Exception e){  
			e.printStackTrace();  
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
