/*
 * Shows post images as square cells, each either downloaded from its URL or decoded from a local
 * file path. The caller passes the total item width, and every cell's side is derived from it.
 * Remote images go through ImageLoader with shared options, while local ones are decoded through
 * ImageUtils in addImage.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.PostImage;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ImageUtils;

import java.util.List;

public class PostImagesAdapter extends BasicAdapter<PostImage> {

	private int itemWidth;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public PostImagesAdapter(Context ctx, List<PostImage> list,int itemWidth) {
		super(ctx, list);
		this.itemWidth=itemWidth;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img)
				.showImageForEmptyUri(R.drawable.icon_default_img)
				.showImageOnFail(R.drawable.icon_default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.widget_post_image, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_post_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			int width = DensityUtil.dipToPx(context, 5);
	        // Six gaps of 5dp are removed and the rest is split in three; for itemWidth 720 with a
	        // gap of 10px, the side is (720 - 60) / 3 = 220.
	        int imageWidth = (itemWidth - 6 * width) / 3;
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			holder.imageView.setLayoutParams(params);
			
			PostImage item = getItem(position);
			// A non-null URL takes priority; otherwise the image is taken from the local path.
			if (item.getImageUrl()!=null) {
				imageLoader.displayImage(item.getImageUrl(), holder.imageView, options);
			} 
			else{
				addImage(item.getImagePath(), holder.imageView);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        
		return convertView;
	}

	/**
	 * Requires the adapter's Context to be an Activity because it is cast to one; a failed cast is
	 * caught by getView's try block. Screen width and height go to ImageUtils.rotateImage with the
	 * file name. A null result leaves the view unchanged, and bitmaps wider than 640 pixels are
	 * passed to ImageUtils.zoomBitmap with 640.
	 */
	private void addImage(String fileName,ImageView imageView) {
		DisplayMetrics displayMetrics = ActivitysManagement
				.getManagement().displayMetrics((Activity)context);
		Bitmap bitmap = ImageUtils.rotateImage(
				displayMetrics.widthPixels, displayMetrics.heightPixels,
				fileName);
        if (bitmap != null) {
        	Bitmap sbitmap = bitmap;
        	if(sbitmap.getWidth()>640)
        		sbitmap = ImageUtils.zoomBitmap(bitmap, 640);
        	imageView.setImageBitmap(sbitmap);
        }
	}

	private class ViewHolder {
		private ImageView imageView;
	}

}
