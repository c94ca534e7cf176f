/*
 * Binds a list of Zhuan items to list rows, each showing the item's title and a logo fetched
 * through the shared image loader. The constructor builds one set of display options that every
 * row reuses. getView inflates a row only when no recycled view is offered, and keeps the row's
 * child views in a holder stored as the view's tag.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Zhuan;

import java.util.List;

public class FoundZhuanAdapter extends BasicAdapter<Zhuan>{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1;
	private Context context;
	
	public FoundZhuanAdapter(Context context, List<Zhuan> list) {
		super(context, list);
		this.context = context;
		
		// The default avatar is shown while loading, for an empty URI and on failure. RGB_565
		// decodes at two bytes per pixel instead of four, and bitmaps are cached both in memory
		// and on disk.
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_avatar)
		.showImageForEmptyUri(R.drawable.icon_default_avatar)
		.showImageOnFail(R.drawable.icon_default_avatar)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they say where a row sits, not which item it holds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer = null;
		if(convertView == null){
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_found_zhuan, null);
			holer.foundZhuanRL = (RelativeLayout) convertView.findViewById(R.id.found_zhuan_rl);
			holer.zhuanText = (TextView) convertView.findViewById(R.id.tv_title);
			holer.zhuanLogoIV = (ImageView) convertView.findViewById(R.id.zhuan_logo_iv);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler) convertView.getTag();
		}
		try {
			Zhuan item = getItem(position);
			holer.zhuanText.setText(item.getTitle());
			imageLoader.displayImage(Constants.IMG_ROOT+item.getLogo(), holer.zhuanLogoIV,options1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private class ViewHoler{
		RelativeLayout foundZhuanRL;
		TextView zhuanText;
		ImageView zhuanLogoIV;
		
	}
	
}
