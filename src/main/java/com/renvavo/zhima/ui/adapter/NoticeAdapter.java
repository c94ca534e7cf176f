/*
 * Lists notices as rows of title and creation time; with type 1, each title is preceded by the
 * notice icon.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Notice;
import com.renvavo.zhima.common.CollectionUtils;

import java.util.List;

public class NoticeAdapter extends BasicAdapter<Notice>{
	/** type 1 shows the notice icon before each title */
	private int type;
	private Drawable drawable;
	public NoticeAdapter(Context context, List<Notice> list,int type) {
		super(context, list);
		this.type = type;
		if(type==1){
			// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
			// once here to the icon's minimum size.
			drawable = context.getResources().getDrawable(R.drawable.my_notice);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are notice hash codes, or 0 when the list is null or empty.
		return  CollectionUtils.isNonempty(list)?list.get(position).hashCode():0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The notice is read outside the try, so an out-of-range position reaches the caller.
		Notice a = list.get(position);
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_notice, null);
			holder.textTV = (TextView) convertView.findViewById(R.id.notice_title);
			holder.timeTV = (TextView) convertView.findViewById(R.id.notice_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.textTV.setText(a.getTitle());
			holder.timeTV.setText(a.getCrtTime());
			// Only type 1 sets the icon; the type is fixed at construction, so every row of one
			// adapter agrees.
			if (type==1) {
				holder.textTV.setCompoundDrawables(drawable, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView textTV;
		TextView timeTV;
	}
}
