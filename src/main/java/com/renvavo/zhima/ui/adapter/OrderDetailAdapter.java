/*
 * Shows a list of label/value rows built from a list of string maps. A caller creates the adapter
 * with a Context, then passes rows through resetData, which swaps the list and tells the attached
 * list view to redraw; getCount reports zero until then. getView inflates or reuses a row and
 * copies each map's "key" and "value" entries into its two text views.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.common.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and not copied, so later changes to the caller's list show after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> data;

	public OrderDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return CollectionUtils.isNonempty(data) ? data.size() : 0;
	}

	public void resetData(ArrayList<HashMap<String, String>> dataArg) {
		data = dataArg;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_order_detail, null);
			holder.detailHead = (TextView) convertView.findViewById(R.id.order_detail_head);
			holder.detailTail = (TextView) convertView.findViewById(R.id.order_detail_tail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			holder.detailHead.setText(item.get("key"));
			holder.detailTail.setText(item.get("value"));

		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView detailHead;
		private TextView detailTail;

	}
}
