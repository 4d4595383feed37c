/*
 * User account data. nickname is a public field, and the other fields are private with plain
 * getters and setters. The props list starts empty, but setProps replaces it with whatever list is
 * passed, including null. getProps returns that same list object, so callers change it in place.
 */
package com.example.wordhi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 */
public class Users {
	public String nickname;
	private String name;
	private String email;
	private String password;
	private String userToken;
	/**
	 * The setters store hit points and gold exactly as given, with no range checks, so nothing
	 * here keeps nowHp at or below maxHp.
	 */
	private int nowHp;
	private int maxHp;
	private int nowGoldNum;
	private List<Props> props = new ArrayList<Props>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public int getNowHp() {
		return nowHp;
	}

	public void setNowHp(int nowHp) {
		this.nowHp = nowHp;
	}

	public int getMaxHp() {
		return maxHp;
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public int getNowGoldNum() {
		return nowGoldNum;
	}

	public void setNowGoldNum(int nowGoldNum) {
		this.nowGoldNum = nowGoldNum;
	}

	public List<Props> getProps() {
		return props;
	}

	public void setProps(List<Props> props) {
		this.props = props;
	}
}
