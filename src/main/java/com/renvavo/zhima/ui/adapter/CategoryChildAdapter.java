/*
 * Displays Cat entries as item_found tiles, each with a name and an image loaded from
 * Constants.CAT_IMG_ROOT plus the cat's image path. A holder is created only when no reused view
 * is given, and the Cat comes from the base class's getItem. The image options cache in memory
 * only and use the category placeholder while loading, for an empty URI and on failure.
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
import com.renvavo.zhima.bean.Cat;

import java.util.List;

public class CategoryChildAdapter extends BasicAdapter<Cat> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private int width;
	private DisplayImageOptions options;

	public CategoryChildAdapter(Context context, int screenWidth, List<Cat> list) {
		super(context, list);
		this.context = context;
		width = screenWidth;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_category)
				.showImageForEmptyUri(R.drawable.icon_default_img_category)
				.showImageOnFail(R.drawable.icon_default_img_category)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		if (convertView == null) {
			holder = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_found, null);
			holder.cText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.cImage = (ImageView) convertView.findViewById(R.id.image_head);


			convertView.setTag(holder);

		} else {
			holder = (ViewHoler) convertView.getTag();
		}
		// An exception here is printed and the step is skipped, leaving a reused tile with its
		// previous name or image.
		try {
			Cat cat = getItem(position);
			holder.cText.setText(cat.getName());
			imageLoader.displayImage(Constants.CAT_IMG_ROOT + cat.getImage(), holder.cImage, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHoler {
		TextView cText;
		ImageView cImage;
	}

}
