/*
 * One gift-bag item; the constructor sets its id, name and quantity.
 */
package com.example.wordhi.bean;

/**
 * 礼包中的物品
 */
public class NotificationItem {
	public int id;
	public String name;
	public int num;

	public NotificationItem(int id, String name, int num) {
		this.id = id;
		this.name = name;
		this.num = num;
	}
}
