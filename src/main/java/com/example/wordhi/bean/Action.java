/*
 * Plain holder for one story option: its label, the plot id it leads to, and shake and sound
 * values.
 */
package com.example.wordhi.bean;

/**
 * 剧情选项
 */
public class Action {
	public String name;
	public int nextPlotId;
	public String shake;
	public String sound;
}
