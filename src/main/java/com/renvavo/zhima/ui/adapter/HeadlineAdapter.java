/*
 * Shows headlines as large picture rows with title, time and content text, loading each picture
 * through the shared image loader while a progress bar tracks the load. The caller passes a row
 * width at construction, and getView uses it to size every picture so that rows keep a fixed
 * aspect whatever bitmap arrives. Row views are recycled through a holder kept in the view tag.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Headline;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import java.util.List;

public class HeadlineAdapter extends BasicAdapter<Headline> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private int width;
	private Context context;


	/**
	 * itemwidth goes straight into layout params, so it is a pixel count.
	 */
	public HeadlineAdapter(Context context, List<Headline> list, int itemwidth) {
		super(context, list);
		this.width = itemwidth;
		this.context=context;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_h)
				.showImageForEmptyUri(R.drawable.icon_default_img_h)
				.showImageOnFail(R.drawable.icon_default_img_h)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public long getItemId(int position) {
		return  position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_headline_big, null);
			holder.firstBar = (ProgressBar) convertView.findViewById(R.id.progressbar_updown);
			holder.titleTV=(TextView) convertView.findViewById(R.id.text_title);
			holder.heddlineIV=(ImageView) convertView.findViewById(R.id.imag_headline);
			holder.dataTV=(TextView) convertView.findViewById(R.id.text_data);
			holder.contentTV=(TextView) convertView.findViewById(R.id.text_content);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			Object item = getItem(position);
			Headline headline = (Headline) item;
			holder.titleTV.setText(headline.getTitle());
			// The height is three quarters of the width, using integer division: width 400 gives a
			// 400 by 300 picture, and width 401 gives 401 by 300.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width*3/4);
			holder.heddlineIV.setLayoutParams(params);
			// A new listener per bind hands this row's progress bar to this particular load.
			MyImageLoadingListener listener = new MyImageLoadingListener(holder.firstBar);
			imageLoader.displayImage(Constants.IMG_ROOT + headline.getImage(),
			holder.heddlineIV, options, listener);
			holder.dataTV.setText(headline.getTime());
			holder.contentTV.setText(headline.getContent());

		} catch (Exception e) {
			// A failure while binding, such as a null headline field, is printed, and the row is
			// returned bound only as far as it got.
			e.printStackTrace();
		}
		return convertView;
	}



	public class ViewHolder {
		TextView contentTV;
		TextView dataTV;
		ImageView heddlineIV;
		TextView titleTV;
		ProgressBar firstBar;
	}
}
