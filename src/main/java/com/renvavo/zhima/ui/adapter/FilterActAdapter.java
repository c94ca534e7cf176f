/*
 * Lists each Cat's name in a reused row made of one TextView, looking the TextView up again on
 * every bind.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Cat;

import java.util.List;

/**
 * Category choices of the filter popup, one name per row.
 */
public class FilterActAdapter extends BasicAdapter<Cat> {

	public FilterActAdapter(Context context, List<Cat> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_filter_act, null);
		}
		TextView nameTV = (TextView) convertView.findViewById(R.id.filter_name_tv);
		// getItem comes from BasicAdapter. A null name shows as an empty row.
		nameTV.setText(getItem(position).getName());
		return convertView;
	}
}
