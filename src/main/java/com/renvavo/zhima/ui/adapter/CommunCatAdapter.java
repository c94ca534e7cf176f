/*
 * Shows a list of Cat categories, each row with its name and a logo loaded from CAT_IMG_ROOT plus
 * the cat's image path, reusing rows through a ViewHolder tag.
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
import com.renvavo.zhima.bean.Cat;

import java.util.List;

public class CommunCatAdapter extends BasicAdapter<Cat> {
	private List<Cat> data;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_small) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_default_img_small)
			.showImageOnFail(R.drawable.icon_default_img_small) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true). // 设置下载的图片是否缓存在内存中
			cacheOnDisk(true). // 设置下载的图片是否缓存在SD卡中
			considerExifParams(true). // 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
			bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.build();

	public CommunCatAdapter(Context context, List<Cat> data) {
		super(context, data);
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's hashCode as the id and returns 0 for an empty list without calling
		// getItem.
		return getCount() > 0 ? getItem(position).hashCode() : 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder hodler;
		// Child views are inflated and cached only when no row is recycled; otherwise the tagged
		// holder is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pro_commulist,
					null);
			hodler = new ViewHolder();
			hodler.titleTV = (TextView) convertView.findViewById(R.id.title);
			hodler.logoIV = (ImageView) convertView.findViewById(R.id.item_logo);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		try {
			Cat cat = getItem(position);
			hodler.titleTV.setText(cat.getName());
			// The image path is always prefixed, with no check for a full URL; the small default
			// image shows while loading, for an empty URI and on failure.
			imageLoader.displayImage(Constants.CAT_IMG_ROOT
					+ cat.getImage(), hodler.logoIV, options);
		} catch (Exception e) {
			// Any binding error is printed and the row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView titleTV;
		private ImageView logoIV;
	}

}
