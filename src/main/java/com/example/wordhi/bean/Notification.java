/*
 * Gift-bag message built from an id, title and content; its item list starts empty and is filled
 * later, and isGetGiftBag starts false.
 */
package com.example.wordhi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知（礼包消息）
 */
public class Notification {
	public int id;
	public String title;
	public String content;
	public List<NotificationItem> item = new ArrayList<NotificationItem>();
	public boolean isGetGiftBag;

	public Notification(int id, String title, String content) {
		this.id = id;
		this.title = title;
		this.content = content;
	}
}
