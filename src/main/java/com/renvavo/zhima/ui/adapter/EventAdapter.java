/*
 * Lists articles as large cards through ArrayAdapter: a banner image with a progress bar while it
 * loads, a title, an optional watermark, an optional price and an optional author avatar.
 * initOptions prepares two loader option sets and a shared LayoutParams that fixes the banner's
 * aspect ratio from the width given to the constructor. resetData replaces the contents and
 * addData appends, each calling notifyDataSetChanged so the list redraws.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;
import com.renvavo.zhima.ui.widget.qp.QiangPiaoLayout;

import java.util.List;

public class EventAdapter extends ArrayAdapter<Article> {

	private DisplayImageOptions options;
	private DisplayImageOptions optionsHead;
	private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载器
	/**
	 * Banner width in pixels; it must be assigned before initOptions runs, since the banner size
	 * is computed from it there.
	 */
	private int width ;

	private RelativeLayout.LayoutParams params ;
	public EventAdapter(Activity context, int width , List<Article> objects) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default row view.
		super(context, 0, objects);
		this.width = width ;
		initOptions();
	}

	private void initOptions() {
		options = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.icon_default_img_h). //加载图片时的图片
				showImageForEmptyUri(R.drawable.icon_default_img_h). //没有图片资源时的图片
				showImageOnFail(R.drawable.icon_default_img_h).   //加载图片出现问题，会显示该图片
				cacheOnDisk(true).
				cacheInMemory(true).
				bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsHead = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.icon_default_avatar). //加载图片时的图片
				showImageForEmptyUri(R.drawable.icon_default_avatar). //没有图片资源时的图片
				showImageOnFail(R.drawable.icon_default_avatar).
				cacheInMemory(true).
				cacheOnDisk(true).
				considerExifParams(true).
				bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Height is width*33/64 in integer arithmetic, e.g. a 720 px width gives 720*33/64 = 371
		// px (371.25 truncated).
		params = new RelativeLayout.LayoutParams(width , (width*33/64));
	}

	public void resetData(List<Article> resource) {
		// Delegates with a null server time.
		resetData(resource, null);
	}
	
	public void resetData(List<Article> resource, String serverTime) {
		// Clears, then re-adds items one by one; a null or empty list leaves the adapter empty and
		// still redraws.
		clear();
		if (CollectionUtils.isNonempty(resource)) {
			for (Article art : resource) {
				this.add(art);
			}
		}
		notifyDataSetChanged();
	}

	public void addData(List<Article> resourceMore){
		// Null or empty input is ignored without a redraw.
		if (CollectionUtils.isNonempty(resourceMore)) {
			for (Article art : resourceMore) {
				this.add(art);
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_article_big, null);
			holder.firstBar = (ProgressBar)convertView.findViewById(R.id.progressbar_updown);
			holder.logoIV = (ImageView)convertView.findViewById(R.id.item_biglogo);
			holder.titleTV = (TextView)convertView.findViewById(R.id.item_title);
			holder.headRL = (AvatarImage) convertView.findViewById(R.id.item_avatar);
			holder.qiangPiaoCD = (QiangPiaoLayout)convertView.findViewById(R.id.qiangpiao_ll);
			holder.watermarkIV = (ImageView)convertView.findViewById(R.id.item_watermark);
			holder.priceTV = (TextView)convertView.findViewById(R.id.item_price);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
	 	try {
	 		final Article a = getItem(position);
			holder.logoIV.setLayoutParams(params);
			// One listener instance serves as both the loading and the progress listener, bound to
			// this row's progress bar.
			MyImageLoadingListener loadingListener = new MyImageLoadingListener(holder.firstBar);
	 		imageLoader.displayImage(Constants.IMG_ROOT+a.getBigLogo(), holder.logoIV, options ,loadingListener, loadingListener);
	 		
			String title = a.getTitle() ;
			holder.titleTV.setText(title);
			
			// Hidden before each bind so a recycled row does not show the previous watermark; it
			// becomes visible only when the new image finishes loading, so a failed or cancelled
			// load leaves it hidden.
			holder.watermarkIV.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(a.getWatermark())) {
				// The watermark URL is used as given, without the IMG_ROOT prefix used for the
				// banner.
				imageLoader.displayImage(a.getWatermark(), holder.watermarkIV, options ,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only visibility changes here; the loader sets the bitmap itself.
						holder.watermarkIV.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
		
			// The price shows only when buyPrice exists and has a non-empty current price; both
			// other paths hide the view, which also resets recycled rows.
			if (a.getBuyPrice()!=null) {
				if(!TextUtils.isEmpty(a.getBuyPrice().getNowPrice())){
					holder.priceTV.setVisibility(View.VISIBLE);
					holder.priceTV.setText(StringUtils.changeTextColor(a.getBuyPrice().getNowPrice(), "元起", R.color.text_gray_light));
				}
				else {
					holder.priceTV.setVisibility(View.GONE);
				}
			}else {
				holder.priceTV.setVisibility(View.GONE);
			}
			
			// With no uid the avatar is hidden; when a uid is present but the level is null,
			// intValue throws and the catch below ends the bind.
			if (TextUtils.isEmpty(a.getUid())) {
				holder.headRL.setVisibility(View.GONE);
			}else {
				holder.headRL.setVisibility(View.VISIBLE);
				holder.headRL.setAvatar(a.getAvatar() , a.getLevel().intValue() ,a.getUid(),optionsHead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return convertView;
	}


	/**
	 * Stored as the row's tag on first inflate and read back on reuse.
	 */
	private class ViewHolder {
		ImageView logoIV ;
		QiangPiaoLayout qiangPiaoCD ;
		AvatarImage headRL;
		TextView titleTV ;
		ImageView watermarkIV ;
		TextView priceTV ;
		ProgressBar firstBar ;
	}
}
