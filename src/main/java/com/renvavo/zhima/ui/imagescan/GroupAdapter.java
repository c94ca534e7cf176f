/*
 * Binds ImageBean folders to grid cells, recycling each cell's views through a ViewHolder tag and
 * loading each folder's cover path from disk with the shared ImageLoader; the adapter only reads
 * the list it was given.
 */
package com.renvavo.zhima.ui.imagescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;

import java.util.List;

/**
 * Album folders in a grid: the cover picture, the folder name and its picture count.
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	private List<ImageBean> list;
	/**
	 * Read in getView for the column width, which sizes each cover.
	 */
	private GridView gridView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder drawable stands for loading, empty and failed covers; RGB_565 keeps two
	 * bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_small)
			.showImageForEmptyUri(R.drawable.icon_default_img_small)
			.showImageOnFail(R.drawable.icon_default_img_small)
			.cacheInMemory(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public GroupAdapter(Context context, List<ImageBean> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public ImageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_group_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.group_image);
			holder.title = (TextView) convertView.findViewById(R.id.group_title);
			holder.count = (TextView) convertView.findViewById(R.id.group_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Square covers, as wide as a grid column.
		int size = gridView.getColumnWidth();
		// Before the grid has measured its columns the width is not positive, and the inflated
		// height is kept.
		if (size > 0) {
			holder.image.getLayoutParams().height = size;
		}
		ImageBean bean = getItem(position);
		holder.title.setText(bean.getFolderName());
		// The count is an int, so it goes through String.valueOf; passing the int straight to
		// setText would look it up as a string resource id.
		holder.count.setText(String.valueOf(bean.getImageCounts()));
		imageLoader.displayImage("file://" + bean.getTopImagePath(), holder.image, options);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView count;
	}
}
