/*
 * Base for list adapters that holds a context and a mutable backing list and answers count and
 * item queries from that list. It also lets callers replace or extend the list, so subclasses only
 * supply getView.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvavo.zhima.common.CollectionUtils;

import java.util.List;

public abstract class BasicAdapter<T> extends BaseAdapter {
	
	protected Context context;
	protected List<T> list;

	public BasicAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// Reports 0 whenever CollectionUtils.isNonempty rejects the list, so the list view asks
		// for no rows.
		return !CollectionUtils.isNonempty(list) ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return !CollectionUtils.isNonempty(list) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	private void addList(List<T> data) {
		if (list != null) {
			list.addAll(data);
		}
	}

	public void clear() {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Clears and refills the same list object, which is also the list the caller passed in. It
	 * does not call notifyDataSetChanged.
	 */
	public void resetList(List<T> data) {
		clear();
		if (CollectionUtils.isNonempty(data)) {
			addList(data);
		}
	}
	
	/**
	 * Swaps in a different list object and then redraws.
	 */
	public void resetData(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void addData(List<T> data) {
		if(CollectionUtils.isNonempty(data)) {
			addList(data);
			notifyDataSetChanged();
		}
	}

}
