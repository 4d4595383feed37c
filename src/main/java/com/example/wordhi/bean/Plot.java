/*
 * Serializable story segment holding progress, treasures and options. Its constructors build an
 * empty segment, one with only a net id, or a copy made from a reading record.
 */
package com.example.wordhi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 剧情片段
 */
public class Plot implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int netId;
	/** 阅读进度 */
	public float rate;
	public int IsMaster;
	public int IsEnd;
	/** 阅读本片段扣除的活力 */
	public int netWordNum;
	public List<Treasure> treasures;
	public List<Action> actions;

	public Plot() {
	}

	public Plot(int netId) {
		this.netId = netId;
	}

	/** 从阅读记录恢复 */
	public Plot(Plot plot) {
		// Copies only netId and rate; every other field keeps its default, so the lists stay null.
		this.netId = plot.netId;
		this.rate = plot.rate;
	}
}
