/*
 * Shows Article objects as item_startplace rows with a title, a category label, a category badge
 * image and the article image. Each getView call reuses or inflates a row through a ViewHolder
 * tag. It then starts two separate image loads with the same options: the badge from
 * Constants.CAT_IMG_ROOT plus catLogo, and the main image from Constants.IMG_ROOT plus logo.
 * getItemId is not overridden, so every row reports id 0 from the base class.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;

import java.util.List;

public class ActivityActAdapter extends BasicAdapter<Article> {
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private boolean isRecom = false;
	
	public ActivityActAdapter(Context context, List<Article> list) {
		super(context, list);
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_small)
				.showImageForEmptyUri(R.drawable.icon_default_img_small)
				.showImageOnFail(R.drawable.icon_default_img_small)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Article act = list.get(position);
		// Only tagged views hold a ViewHolder; untagged ones are inflated anew.
		if (convertView == null || convertView.getTag() == null) {
			
			holder = new ViewHolder();
			convertView =  View.inflate(context, R.layout.item_startplace, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.activity_act_title);
			holder.categoryTV = (TextView) convertView.findViewById(R.id.activity_act_category_tv);
			holder.actIV = (ImageView) convertView.findViewById(R.id.activity_act_image);
			holder.categoryIV = (ImageView) convertView.findViewById(R.id.activity_act_image_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If binding throws, the exception is printed and the later steps are skipped, so the row
		// can keep an image from an earlier article.
		try {
			holder.titleTV.setText(act.getTitle());
			holder.categoryTV.setText(act.getCategory());
			imageLoader.displayImage(Constants.CAT_IMG_ROOT + act.getCatLogo(), holder.categoryIV, options);
			imageLoader.displayImage(Constants.IMG_ROOT + act.getLogo(), holder.actIV,
					options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private class ViewHolder {
		TextView titleTV, categoryTV;
		ImageView actIV, categoryIV;
	}

}
