/*
 * Lists parent Cat names in item_cat_parent rows and marks one selected row with a red name and a
 * visible flag image. The selected index lives in selectItem. It is set from outside through
 * setSelectItem and read on each getView, so the highlight follows whatever position was passed in
 * last.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Cat;

import java.util.List;

public class CategoryParentAdapter extends BasicAdapter<Cat> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public CategoryParentAdapter(Context context, List<Cat> list) {
		super(context, list);
		this.context = context;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		if (convertView == null) {
			holder = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cat_parent, null);
			holder.pText = (TextView) convertView.findViewById(R.id.parent_cat_name_text);
			holder.pflag = (ImageView) convertView.findViewById(R.id.flag);
			convertView.setTag(holder);

			holder.pImage = (ImageView) convertView.findViewById(R.id.pcat_img);
		} else {
			holder = (ViewHoler) convertView.getTag();
		}
		try {
			Cat parentCat = getItem(position);
			holder.pText.setText(parentCat.getName());
			// Both branches set the colour and the flag, so a reused row that was selected loses
			// the highlight.
			if (position == selectItem) {
				holder.pflag.setVisibility(View.VISIBLE);
				holder.pText.setTextColor(context.getResources()
						.getColor(R.color.red_color));
			} else {
				holder.pText.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.pflag.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen change only when they are
	 * rebound.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	private class ViewHoler {
		ImageView pImage;
		TextView pText;
		ImageView pflag;
	}

}
