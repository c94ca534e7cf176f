/*
 * Shows tags with a name and a logo. A tag is marked as selected when its name appears in the
 * USER_TAGS property, which is read from AppContext on every getView call. Rows are recycled, but
 * child views are looked up again each time because no holder is kept.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Tag;

import java.util.List;

public class TagAdapter extends BasicAdapter {

	private AppContext app;

	public TagAdapter(Context context, AppContext app, List list) {
		super(context, list);
		this.app = app;
	}

	@Override
	public long getItemId(int position) {
		Tag t = (Tag) list.get(position);
		// The item id is the hash of the tag's id, so tags with equal ids share an item id.
		return t.getId().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_tag, null);
		}
		TextView nameTV = (TextView) convertView.findViewById(R.id.tag_name);
		ImageView logoIV = (ImageView) convertView.findViewById(R.id.tag_logo);
		ImageView bg = (ImageView) convertView.findViewById(R.id.tag_selected);
		ImageView gou = (ImageView) convertView.findViewById(R.id.tag_gou);
		try {
			String s = null;

			// A missing property becomes an empty string, which marks no tag as selected.
			if (app.getProperty("USER_TAGS") == null) {
				s = "";
			} else {
				s = app.getProperty("USER_TAGS");
			}

			Tag t = (Tag) list.get(position);
			nameTV.setText(t.getName());

			// Selection is a substring test on the stored string, so any stored text that contains
			// the tag's name marks it.
			if (s != null && s.contains(t.getName())) {
				bg.setVisibility(View.VISIBLE);
				gou.setVisibility(View.VISIBLE);
			} else {
				bg.setVisibility(View.GONE);
				gou.setVisibility(View.GONE);
			}

			logoIV.setImageResource(t.getRid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
