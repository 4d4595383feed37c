/*
 * Adventure business layer with three parts. Server calls build a POST parameter map with the user
 * token and give a parser callback to PostAsyncTask. The JSON Recode then picks the AsynTaskHandle
 * method: 200 parses Data, 400 shows Msg, and anything else is a server exception. Local calls
 * pass straight to AdvDaoImp. Image calls read and write PNG files under external storage, or
 * download through ImageAsyncTask.
 */
package com.example.wordhi.dao.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.example.wordhi.bean.AdvPage;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.ContentBeanDao;
import com.example.wordhi.dao.imp.AdvDaoImp;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.FileUtils;
import com.example.wordhi.tools.ImageAsyncTask;
import com.example.wordhi.tools.OnShowImage;
import com.example.wordhi.tools.PostAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 冒险：服务器列表、本地保存的冒险（冒险历史）、图片缓存
 */
public class AdvBiz {
	/** 本地冒险每页条数 */
	public static final int PAGE_SIZE = 10;
	/**
	 * Appended to the external storage root, followed by a size folder such as long or original.
	 */
	private static final String IMG_PATH = "/com.indigo.wordhi/img/";

	/**
	 * The Users object is read once, when AdvBiz is created; each request reads getUserToken()
	 * from it at call time.
	 */
	private Users user = UserService.getUserService().getUser();
	private ContentBeanDao.AdventuresBeanDao advDao = new AdvDaoImp();

	/**
	 * Maps one server JSON object to an Adventure. getInt and getString throw when a key is
	 * missing, and the callers turn that into handle.exception. id, isNew and the lists keep their
	 * defaults.
	 */
	private Adventure parseAdv(JSONObject item) throws Exception {
		Adventure adv = new Adventure();
		adv.netId = item.getInt("Id");
		adv.name = item.getString("Name");
		adv.imgName = item.getString("Img");
		adv.sha = item.getString("Sha");
		adv.editedAuthor = item.getString("EditedAuthor");
		adv.originalAuthor = item.getString("OriginalAuthor");
		adv.footNum = item.getInt("FootNum");
		adv.price = item.getInt("Price");
		adv.nowPrice = item.getInt("NowPrice");
		adv.abstracts = item.getString("Abstracts");
		adv.subscribeCount = item.getInt("SubscribeCount");
		adv.categoryId = item.getInt("CategoryId");
		return adv;
	}

	/**
	 * 服务器的冒险列表，一页
	 */
	public void getList(final AsynTaskHandle<AdvPage> handle, Context context, int page, int noNetworkHandle) {
		// The page number is sent as text, so page 3 becomes "3"; noNetworkHandle is passed to
		// PostAsyncTask unchanged.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("token", user.getUserToken());
		PostAsyncTask<AdvPage> task = new PostAsyncTask<AdvPage>(new PostAsyncTask.ICallback() {
			@Override
			public void disponeData(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String recode = jsonObj.getString("Recode");
					if (recode.equals("200")) {
						AdvPage ap = new AdvPage();
						JSONArray data = jsonObj.getJSONArray("Data");
						// Items are added in server order. If any item fails to parse, the whole
						// page goes to exception and no partial list is delivered.
						for (int i = 0; i < data.length(); i++) {
							ap.advs.add(parseAdv(data.getJSONObject(i)));
						}
						// Delivers the AdvPage through handle(T), not the list form.
						handle.handle(ap);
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
		task.execute("/v1/adventure/list");
	}

	/**
	 * 服务器的一个冒险
	 */
	public void get(final AsynTaskHandle<Adventure> handle, Context context, int advId, int noNetworkHandle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("advId", advId + "");
		params.put("token", user.getUserToken());
		PostAsyncTask<Adventure> task = new PostAsyncTask<Adventure>(new PostAsyncTask.ICallback() {
			@Override
			public void disponeData(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String recode = jsonObj.getString("Recode");
					if (recode.equals("200")) {
						// Here Data is one object, parsed the same way as a list item.
						handle.handle(parseAdv(jsonObj.getJSONObject("Data")));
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
		task.execute("/v1/adventure/get");
	}

	/** 本地保存的冒险，一页，page从1开始 */
	public List<Adventure> getList(Context context, int page) {
		// Passes PAGE_SIZE (10) with the page number; counting pages from 1, page 2 covers saved
		// rows 11 to 20.
		return advDao.query(context, PAGE_SIZE, page);
	}

	/** 本地保存的全部冒险 */
	public List<Adventure> getList(Context context) {
		return advDao.find(context);
	}

	/** 保存用户开始的冒险，同一个冒险只保存一次 */
	public void saveNewAdv(Context context, Adventure adv) {
		// Looks up by netId as text, so an adventure that is already saved keeps its stored row
		// and its isNew flag.
		if (!advDao.findById(context, adv.netId + "")) {
			// Sets the flag on the caller's object before saving, so the caller's Adventure also
			// reads true afterwards.
			adv.isNew = true;
			advDao.save(context, adv);
		}
	}

	public int getNewAdvCount(Context context) {
		// 1 selects the rows still flagged as new.
		return advDao.getCount(context, 1);
	}

	public boolean setAdvIsOld(Context context) {
		// Asks the DAO to write 0 as the new flag; the boolean returned is the DAO's result.
		return advDao.updateIsNew(context, 0);
	}

	private File getImgFile(String dir, String name) {
		// Creates the folder on first use, so a later save does not fail on a missing directory.
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + IMG_PATH + dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	private Bitmap getImg(String dir, String name) {
		// Returns null when storage is not mounted or the file does not exist, so callers can read
		// null as "not cached".
		if (!FileUtils.isSdCardCanUse()) {
			return null;
		}
		File file = getImgFile(dir, name);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	private void saveImg(Bitmap bitmap, String dir, String name) {
		// Does nothing for a null bitmap or unmounted storage. Write errors are printed and
		// dropped, so a failed save only means a later read finds no file.
		if (bitmap == null || !FileUtils.isSdCardCanUse()) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(getImgFile(dir, name));
			// Always encodes PNG, whatever the file name's suffix; PNG is lossless and ignores the
			// quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getLongImg(String name) {
		// The long and original folders use the same file names, so one imgName is kept apart only
		// by folder.
		return getImg("long", name);
	}

	public void saveLongImg(Bitmap bitmap, String name) {
		saveImg(bitmap, "long", name);
	}

	public Bitmap getOriginalImg(String name) {
		return getImg("original", name);
	}

	public void saveOriginalImg(Bitmap bitmap, String name) {
		saveImg(bitmap, "original", name);
	}

	/** 下载小图 */
	public void getSmallImg(Context context, Adventure adv, OnShowImage onShowImage) {
		// Downloads the small image directly through ImageAsyncTask; this size is never read from
		// or written to the local folders.
		new ImageAsyncTask(onShowImage, context).execute(adv.getSmallImgUrl());
	}

	/** 下载原图，按宽度缩放 */
	public void getOriginalImg(Context context, Adventure adv, int width, OnShowImage onShowImage) {
		// The width is passed to ImageAsyncTask for scaling; this method does not write the result
		// to disk.
		new ImageAsyncTask(onShowImage, context, width).execute(adv.getOriginalImgUrl());
	}
}
