/*
 * Adapter base over a list: the count comes from the list, an item's id is its position, and
 * getView passes to the subclass's getMyView.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只需实现getMyView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected List<T> ts;
	protected LayoutInflater mInflater;

	public MyBaseAdapter(List<T> ts, Context context) {
		// The list is kept by reference, so the view only follows outside changes after
		// notifyDataSetChanged.
		this.ts = ts;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so the list view never calls getItem on it.
		return ts == null ? 0 : ts.size();
	}

	@Override
	public Object getItem(int position) {
		return ts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getMyView(position, convertView, parent);
	}

	protected abstract View getMyView(int position, View convertView, ViewGroup parent);
}
