package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import com.renvavo.zhima.R;

/**
 * Consumption codes of an order, one row each of the given height: "count" (the label), "num"
 * (the code) and "status" (its state) from each row's map.
 */
public class OrderStatusAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> data;
	private AbsListView.LayoutParams layoutParams;

	public OrderStatusAdapter(Context context, int itemHeight) {
		this.context = context;
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
	}

	/**
	 * Keeps the given list itself, so later edits of its rows show after the next refresh.
	 */
	public void resetData(List<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_num, null);
			convertView.setLayoutParams(layoutParams);
			holder = new ViewHolder();
			holder.countTV = (TextView) convertView.findViewById(R.id.order_count_tv);
			holder.numTV = (TextView) convertView.findViewById(R.id.order_num_tv);
			holder.statusTV = (TextView) convertView.findViewById(R.id.order_status_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> row = getItem(position);
		holder.countTV.setText(text(row.get("count")));
		holder.numTV.setText(text(row.get("num")));
		holder.statusTV.setText(text(row.get("status")));
		return convertView;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	private static class ViewHolder {
		TextView countTV;
		TextView numTV;
		TextView statusTV;
	}
}
