/*
 * Expandable-list adapter base over a list of groups. Group count and lookup come from the list,
 * group and child ids are their positions, and views are built by getGV and getCV.
 * getChildrenCount is left abstract, so subclasses supply it along with their own child data.
 */
package com.example.wordhi.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 可展开列表适配器基类，组视图交给getGV，子视图交给getCV
 */
public abstract class MyBaseExpandAdapter<T> extends BaseExpandableListAdapter {
	protected List<T> mGroupTs;
	protected LayoutInflater mInflater;

	public MyBaseExpandAdapter(List<T> groupTs, Context context) {
		mGroupTs = groupTs;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// A null group list counts as zero groups.
		return mGroupTs == null ? 0 : mGroupTs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupTs.get(groupPosition);
	}

	/**
	 * 子项的数据由子类自己保存
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Always returns null here; a subclass that needs child objects overrides this.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and change when the data moves, so they are reported as unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getGV(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return getCV(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so child click listeners fire.
		return true;
	}

	protected abstract View getGV(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	protected abstract View getCV(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent);
}
