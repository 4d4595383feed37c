/*
 * Shows the static activity_unfinished layout passed to the base constructor; onCreate adds
 * nothing beyond the superclass.
 */
package com.example.wordhi.activty;

import android.os.Bundle;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;

/**
 * 正在紧张制作中，敬请期待...
 */
public class UnfinishedActivity extends MyActivity {

	public UnfinishedActivity() {
		super(R.layout.activity_unfinished);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
