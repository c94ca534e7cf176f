/*
 * Backs the picture-picking grid for one folder. getView binds each path to a recycled cell, loads
 * the file through the shared ImageLoader, and wires one toggle listener to both the picture and
 * its check box. The toggle is the only writer of selectFilePath; each cell's check state is
 * recomputed from that list on every bind, so choices survive cell recycling. Callers read the
 * result through getSelectFilePath.
 */
package com.renvavo.zhima.ui.imagescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of one folder in a grid, each with a check box. Together with the selectedCount
 * pictures already picked, at most MAX_COUNT can be chosen; the choice is kept in tap order.
 */
public class ChildAdapter extends BaseAdapter {

	private static final int MAX_COUNT = 9;

	private Context context;
	private List<String> list;
	private GridView gridView;
	/**
	 * Pictures chosen before this grid was opened; they count against MAX_COUNT but are not in
	 * selectFilePath.
	 */
	private int selectedCount;
	/**
	 * getSelectFilePath returns this list itself, so a caller holding it sees later taps too.
	 */
	private ArrayList<String> selectFilePath = new ArrayList<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_small)
			.showImageForEmptyUri(R.drawable.icon_default_img_small)
			.showImageOnFail(R.drawable.icon_default_img_small)
			.cacheInMemory(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ChildAdapter(Context context, List<String> list, GridView gridView, int selectedCount) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		this.selectedCount = selectedCount;
	}

	/**
	 * Paths of the chosen pictures, in the order they were chosen.
	 */
	public ArrayList<String> getSelectFilePath() {
		return selectFilePath;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_child_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.child_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int size = gridView.getColumnWidth();
		if (size > 0) {
			holder.image.getLayoutParams().height = size;
		}
		final String path = getItem(position);
		// Cleared first so that setChecked on a recycled cell cannot fire a listener left from an
		// earlier binding.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(selectFilePath.contains(path));
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectFilePath.contains(path)) {
					selectFilePath.remove(path);
				} else if (selectedCount + selectFilePath.size() >= MAX_COUNT) {
					UIHelper.showToastShort(context, "最多只能选择" + MAX_COUNT + "张图片");
				} else {
					selectFilePath.add(path);
				}
				// A tap on the box has already flipped it, so this puts it back in line with the
				// list; for example it is unchecked again when the limit refused the add.
				holder.checkBox.setChecked(selectFilePath.contains(path));
			}
		};
		holder.image.setOnClickListener(toggle);
		holder.checkBox.setOnClickListener(toggle);
		imageLoader.displayImage("file://" + path, holder.image, options);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		CheckBox checkBox;
	}
}
