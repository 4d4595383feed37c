/*
 * Serializable treasure record with reward, price and collection fields, plus its character
 * position in the plot text and the view coordinates toViewX and toViewY.
 */
package com.example.wordhi.bean;

import java.io.Serializable;

/**
 * 宝物
 */
public class Treasure implements Serializable {
	private static final long serialVersionUID = 1L;
	public int netId;
	public String name;
	public String introduce;
	public boolean isHide;
	/** 随机获得的机率 */
	public double random;
	public int sellPrice;
	public int rewardGold;
	public int rewardHp;
	public int rewardMaxHp;
	public int advId;
	public int footId;
	public int plotId;
	public int type;
	public int price;
	public int grade;
	public boolean isNew;
	/** 是否已收藏 */
	public boolean isCollection;
	/** 在剧情文字中的位置 */
	public int startIndex;
	public String showName;
	public float toViewX;
	public float toViewY;
}
