/*
 * Serializable reading record that joins an adventure, a footprint and a plot, each created empty,
 * with the last read time.
 */
package com.example.wordhi.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 阅读记录
 */
public class ReadTo implements Comparable<ReadTo>, Serializable {
	private static final long serialVersionUID = 1L;
	public Adventure adv = new Adventure();
	public Footprint foot = new Footprint();
	public Plot plot = new Plot();
	public Date lastReadTime;

	/** 最近读的排在前面 */
	@Override
	public int compareTo(ReadTo another) {
		// A null time counts as 0, so records with no time sort after every dated record.
		long mine = lastReadTime == null ? 0 : lastReadTime.getTime();
		long other = another.lastReadTime == null ? 0 : another.lastReadTime.getTime();
		return Long.compare(other, mine);
	}
}
