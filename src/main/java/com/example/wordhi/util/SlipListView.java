/*
 * A ListView subclass that adds no behaviour; both constructors only hand their arguments to
 * ListView.
 */
package com.example.wordhi.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SlipListView extends ListView {

	public SlipListView(Context context) {
		super(context);
	}

	public SlipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
