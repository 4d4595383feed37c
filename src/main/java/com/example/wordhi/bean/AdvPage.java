/*
 * One page of adventures from the server; the list starts empty, never null.
 */
package com.example.wordhi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器冒险列表的一页
 */
public class AdvPage {
	public List<Adventure> advs = new ArrayList<Adventure>();
}
