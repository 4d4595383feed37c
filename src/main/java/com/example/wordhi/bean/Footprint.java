/*
 * Serializable record of one footprint in an adventure, with its order index, first plot id, story
 * count and state type.
 */
package com.example.wordhi.bean;

import java.io.Serializable;

/**
 * 足迹
 */
public class Footprint implements Serializable {
	private static final long serialVersionUID = 1L;
	public int netId;
	public String name;
	public int index;
	public int firstPlotId;
	public int storiesCount;
	/** 0已读 1当前 2未解锁 */
	public int type;
}
