/*
 * Feeds a pinned-section list in which each Trip is a section and each of its Nodes is a row. A
 * section header shows the trip's name and time string, and a row shows an optional photo and a
 * description. Section and row counts are read from the current trips list, and resetData replaces
 * that list and triggers a redraw. Row photos are scaled to the fixed item width, keeping their
 * aspect ratio, and loaded through the shared ImageLoader with a progress-bar listener.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;
import com.renvavo.zhima.ui.widget.pinnedlv.SectionedBaseAdapter;

import java.util.List;

/**
 * 宝典
 */
public class StrategyDetailAdapter extends SectionedBaseAdapter {
	
	private Context context;
	private List<Trip> trips;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pixel width applied to every row's photo area; photo heights are derived from it.
	 */
	private int itemWidth;
	private DisplayImageOptions options;

	public StrategyDetailAdapter(Context context, int itemWidth, List<Trip> trips) {
		this.context = context;
		this.itemWidth = itemWidth;
		this.trips = trips;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_img_h)
		.showImageForEmptyUri(R.drawable.icon_default_img_h)
		.showImageOnFail(R.drawable.icon_default_img_h)
		.cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Keeps a reference to the given list rather than a copy, so later changes to it appear on the
	 * next redraw.
	 */
	public void resetData(List<Trip> trips){
		this.trips = trips;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null when the trip list or the section's node list is null or empty. An index out of
	 * range throws instead.
	 */
	@Override
	public Node getItem(int section, int position) {
		if (CollectionUtils.isNonempty(trips)) {
			List<Node> nodes = trips.get(section).getNodes();
			if (CollectionUtils.isNonempty(nodes)) {
				return nodes.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every row reports id 0, so rows have no stable ids.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return CollectionUtils.isNonempty(trips) ? trips.size() : 0;
	}

	@Override
	public int getCountForSection(int section) {
		if (CollectionUtils.isNonempty(trips)) {
			List<Node> nodes = trips.get(section).getNodes();
			if (CollectionUtils.isNonempty(nodes)) {
				return nodes.size();
			}
		}
		return 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_strategy_detail_child, null);
			holder.photoView = convertView.findViewById(R.id.node_photo_layout);
			holder.photo = (ImageView) convertView.findViewById(R.id.node_photo_iv);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar_updown);
			holder.text = (TextView) convertView.findViewById(R.id.node_text_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			Node node = getItem(section, position);
			Photo photo = node.getPhoto();
			if(photo == null) {
				holder.photo.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				// A zero-height container collapses the photo area. A recycled row may still carry
				// the height from an earlier photo, so this reset is needed.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemWidth, 0);
				holder.photoView.setLayoutParams(params1);
			}else {
				holder.photo.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// Height keeps the photo's aspect ratio in integer math: for itemWidth 720 and an
				// 1200x800 photo, 720*800/1200 = 480. A photo width of 0 throws
				// ArithmeticException, which the catch below absorbs.
				int imgHeight = itemWidth*photo.getHeight()/photo.getWidth();
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemWidth, imgHeight);
				// The parameter types follow each view's parent: the container takes LinearLayout
				// params, and the image takes RelativeLayout params of the same size.
				holder.photoView.setLayoutParams(params1);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, imgHeight);
				holder.photo.setLayoutParams(params);
				MyImageLoadingListener imageLoadingListener = new MyImageLoadingListener(holder.progressBar);
				imageLoader.displayImage(photo.getUrl(), holder.photo, options, imageLoadingListener, imageLoadingListener);
			}
			// The description view is hidden when empty, so a recycled row does not keep showing
			// old text.
			if(StringUtils.isEmpty(node.getDesc())) {
				holder.text.setVisibility(View.GONE);
			}else {
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText(node.getDesc());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_strategy_detail_group, null);
			holder.day = (TextView) convertView.findViewById(R.id.group_day_tv);
			holder.date = (TextView) convertView.findViewById(R.id.group_date_tv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		try {
			// Reads trips directly, so a null list or a section out of range is only absorbed by
			// the catch.
			Trip trip = trips.get(section);
			holder.day.setText(trip.getName());
			holder.date.setText(trip.getTimeStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		View photoView;
		ImageView photo;
		ProgressBar progressBar;
		TextView text;
	}
	
	private class GroupViewHolder {
		TextView day;
		TextView date;
	}
	
}
