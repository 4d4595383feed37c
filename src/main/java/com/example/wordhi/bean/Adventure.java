/*
 * Serializable adventure record, filled from server JSON and from local storage. The three URL
 * getters join the image host, a size folder and imgName.
 */
package com.example.wordhi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 冒险
 */
public class Adventure implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 图片服务器 */
	public static final String IMG_HOST = "http://dapi.wordhi.com/img/";

	public int id;
	public int netId;
	public String name;
	public String imgName;
	public String editedAuthor;
	public String originalAuthor;
	public int footNum;
	public int price;
	public int nowPrice;
	public String abstracts;
	public int subscribeCount;
	public int categoryId;
	public boolean isNew;
	public String sha;
	public List<Footprint> foots;
	public List<ReadTo> reads;
	public List<Treasure> treasures;

	/** 大厅列表的长图 */
	public String getLongImgUrl() {
		return IMG_HOST + "long/" + imgName;
	}

	/** 详情页先显示的小图 */
	public String getSmallImgUrl() {
		return IMG_HOST + "small/" + imgName;
	}

	/** 详情页的原图 */
	public String getOriginalImgUrl() {
		return IMG_HOST + "original/" + imgName;
	}

	/** 图片后缀，如 ".jpg" */
	public String getImgSuffix() {
		// Returns an empty string when imgName is null or has no dot; otherwise returns the text
		// from the last dot, so "a.b.png" gives ".png".
		if (imgName == null || imgName.lastIndexOf('.') < 0) {
			return "";
		}
		return imgName.substring(imgName.lastIndexOf('.'));
	}
}
