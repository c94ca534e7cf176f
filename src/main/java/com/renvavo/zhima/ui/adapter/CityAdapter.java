/*
 * Shows city name strings, each as the CheckedTextView that item_city inflates to; reused rows
 * only have their text replaced.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.renvavo.zhima.R;

import java.util.List;

public class CityAdapter extends BasicAdapter<String> {

	public CityAdapter(Context context, List<String> list) {
		super(context, list);
	}

	

	@Override
	public long getItemId(int position) {
		// The id is the string's hash, so duplicate city names share one id.
		return list == null || list.size() == 0 ? 0 : list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.item_city, null);
		}
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(list.get(position));
		return convertView;
	}
	

}
