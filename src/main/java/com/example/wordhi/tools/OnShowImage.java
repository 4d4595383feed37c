/*
 * Callback base with empty default hooks, so subclasses override only the outcome they need.
 */
package com.example.wordhi.tools;

import android.graphics.Bitmap;

public abstract class OnShowImage{
	/**
	 * 当成功有结果返回的时候，调用该方法。
	 * @param bm
	 */
	public void showImage(Bitmap bm){}
	/**
	 * 当没有结果返回时，调用该方法。
	 */
	public void isNull(){}
}
