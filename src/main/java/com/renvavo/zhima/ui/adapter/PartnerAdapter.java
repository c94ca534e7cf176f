/*
 * Lists Yueban entries, each row showing a title, a creation time behind a fixed prefix, and a
 * logo loaded from Constants.IMG_ROOT plus the entry's logo path. Items come from BasicAdapter's
 * getItem, and rows are inflated once and then reused through a tagged ViewHolder.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Yueban;

import java.util.List;

public class PartnerAdapter extends BasicAdapter<Yueban> {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public PartnerAdapter(Context c, List<Yueban> list) {
		super(c, list);
		// One placeholder covers loading, an empty URI and failure; images are cached in memory
		// and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_h)
				.showImageForEmptyUri(R.drawable.icon_default_img_h)
				.showImageOnFail(R.drawable.icon_default_img_h)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_partnerlist, null);
			holder.IVlogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.TVtitle1 = ((TextView) convertView.findViewById(R.id.tv_title1));
			holder.TVtitle2 = ((TextView) convertView.findViewById(R.id.tv_title2));
			holder.TVdate = ((TextView) convertView.findViewById(R.id.tv_date));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Binding runs outside any try block, so an exception from the item or its getters reaches
		// the caller of getView.
		Yueban yueban = getItem(position);
		holder.TVtitle1.setText(yueban.getTitle());
		// The time string is appended to the fixed prefix exactly as returned, with no formatting.
		holder.TVdate.setText("发起约伴时间：" + yueban.getCrtTime());
		
		imageLoader.displayImage(Constants.IMG_ROOT + yueban.getLogo(),
				holder.IVlogo, options);
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView IVlogo;
		TextView TVtitle1;
		TextView TVtitle2;
		TextView TVdate;
	}

}
