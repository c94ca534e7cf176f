/*
 * Binds each Communication item's title into a row inflated from item_related. The row's TextView
 * is cached in a holder kept as the view's tag, so recycled rows skip the lookup.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Communication;

import java.util.List;

public class RelatedAdapter extends BasicAdapter<Communication> {
	
	public RelatedAdapter(Context context, List<Communication> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Communication strategy = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_related, null);
			viewHolder.relatedTV = (TextView) convertView.findViewById(R.id.related_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception from the item or its title is printed and swallowed. The row is still
		// returned, showing whatever text it last held.
		try {
			viewHolder.relatedTV.setText(strategy.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView relatedTV;
	}
}
