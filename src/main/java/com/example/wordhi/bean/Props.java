/*
 * Prop owned by a user, with its id, count and name.
 */
package com.example.wordhi.bean;

/**
 * 道具
 */
public class Props {
	public int id;
	public int num;
	public String name;
}
