/*
 * Binds each Gold record to a reused row whose three TextViews are cached in a ViewHolder. Every
 * field passes through text, so a null field shows as empty text rather than "null".
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Gold;

import java.util.List;

/**
 * Gold coin detail rows: what the coins were for, when, and how many (signed).
 */
public class GoldAdapter extends BasicAdapter<Gold> {

	public GoldAdapter(Context context, List<Gold> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_gold, null);
			holder = new ViewHolder();
			holder.titleTV = (TextView) convertView.findViewById(R.id.gold_title_tv);
			holder.timeTV = (TextView) convertView.findViewById(R.id.gold_time_tv);
			holder.scoreTV = (TextView) convertView.findViewById(R.id.gold_score_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Gold gold = getItem(position);
		holder.titleTV.setText(text(gold.getTitle()));
		holder.timeTV.setText(text(gold.getCrtTime()));
		String score = text(gold.getScore());
		// Gains are shown with a plus sign; spendings already carry their minus sign.
		holder.scoreTV.setText(score.startsWith("-") || score.startsWith("+") || score.length() == 0 ? score : "+" + score);
		return convertView;
	}

	/**
	 * Takes any type, so it works for string and numeric getter results alike.
	 */
	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	private static class ViewHolder {
		TextView titleTV;
		TextView timeTV;
		TextView scoreTV;
	}
}
