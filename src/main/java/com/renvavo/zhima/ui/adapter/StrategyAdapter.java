/*
 * Renders Strategy items as list rows with an author avatar, a cover image, a title, a creation
 * date and a sync-status label. The cover is the first entry of the strategy's image array, loaded
 * through the shared ImageLoader. When there is no such entry, the first node photo with a local
 * path across the strategy's trips is decoded from disk instead. The cover size is computed once
 * in the constructor from the item width, and each row's tag holds a ViewHolder caching its child
 * views.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import java.util.List;

public class StrategyAdapter extends BasicAdapter<Strategy> {
	
	private int width;
	private RelativeLayout.LayoutParams params;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar options show the default avatar while loading, for an empty URI and on failure, cache
	 * in memory and on disk, and apply EXIF orientation.
	 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
			.showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_h)
			.showImageForEmptyUri(R.drawable.icon_default_img_h)
			.showImageOnFail(R.drawable.icon_default_img_h)
			.cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public StrategyAdapter(Context context, int itemWidth, List<Strategy> list) {
		super(context, list);
		this.width = itemWidth;
		// Cover height is 33/64 of the width in integer math; a width of 640 gives 640*33/64 = 330
		// pixels. This single LayoutParams object is applied to the cover of every row.
		this.params = new RelativeLayout.LayoutParams(width, width * 33 / 64);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_strategy, null);
			viewHolder.bigLogo = (ImageView) convertView.findViewById(R.id.item_biglogo);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_updown);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
			viewHolder.date = (TextView) convertView.findViewById(R.id.item_date);
			viewHolder.avatar = (AvatarImage) convertView.findViewById(R.id.item_avatar);
			viewHolder.strategyStatusTV = (TextView) convertView.findViewById(R.id.strategy_status_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			Strategy strategy = getItem(position);
			viewHolder.avatar.setAvatar(strategy.getAvatar(), strategy.getLevelInt(), strategy.getUid(), optionsHead);
			viewHolder.bigLogo.setLayoutParams(params);
			// One listener serves as both the loading and the progress listener and is tied to
			// this row's progress bar.
			MyImageLoadingListener imageLoadingListener = new MyImageLoadingListener(viewHolder.progressBar);
			// Stays empty when the strategy has no images. displayImage then shows the empty-URI
			// placeholder, and the local-photo fallback below runs.
			String imageUrl = "";
			if(CollectionUtils.isNonempty(strategy.getImagesArray())) imageUrl = strategy.getImagesArray()[0];
			imageLoader.displayImage(imageUrl, viewHolder.bigLogo, options, imageLoadingListener, imageLoadingListener);
			viewHolder.title.setText(strategy.getTitle());
			// Without a remote cover, the first locally stored node photo is used. The flag breaks
			// out of both loops after that photo, so at most one bitmap is decoded per row.
			if(TextUtils.isEmpty(imageUrl)) {
				boolean flag = false;
				List<Trip> tripsOffline = strategy.getTrips();
				for (Trip trip : tripsOffline) {
					for (Node node : trip.getNodes()) {
						if(node.getPhoto()!=null && !TextUtils.isEmpty(node.getPhoto().getLocalPhotoPath())) {
							// Decodes at full size in RGB_565, which takes 2 bytes per pixel
							// instead of 4.
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inPurgeable = true;
							options.inInputShareable = true;
							Bitmap bmp = BitmapFactory.decodeFile(node.getPhoto().getLocalPhotoPath(), options);
							viewHolder.bigLogo.setImageBitmap(bmp);
							flag = true;
						}
						if(flag) break;
					}
					if(flag) break;
				}
			}
			// The checks run in order, so a strategy with id 0 shows 未同步 even when isNouploaded is
			// true. INVISIBLE in the last branch keeps the label's space in the layout.
			if(strategy.getId()==0) {
				//上传前
				viewHolder.strategyStatusTV.setVisibility(View.VISIBLE);
				viewHolder.strategyStatusTV.setText("未同步");
			}else if(strategy.isNouploaded()) {
				//上传过，有未上传节点
				viewHolder.strategyStatusTV.setVisibility(View.VISIBLE);
				viewHolder.strategyStatusTV.setText("未完全同步");
			}else {
				//没有未上传节点
				viewHolder.strategyStatusTV.setVisibility(View.INVISIBLE);
			}
			viewHolder.date.setText(StringUtils.dateStrTransform(strategy.getCrtTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		AvatarImage avatar;
		ImageView bigLogo;
		ProgressBar progressBar;
		TextView title;
		TextView date;
		TextView strategyStatusTV;
	}
	
}
