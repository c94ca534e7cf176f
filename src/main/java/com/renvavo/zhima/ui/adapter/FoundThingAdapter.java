/*
 * Displays Thing items as rows holding a title and a logo image loaded from Constants.IMG_ROOT
 * plus the item's logo path. Views are found once per inflated row and kept in a holder stored as
 * the view's tag for reuse.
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
import com.renvavo.zhima.bean.Thing;

import java.util.List;

public class FoundThingAdapter extends BasicAdapter<Thing> {

	private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载器
	private DisplayImageOptions options1;
	/**
	 * Hides the inherited field of the same name; getView inflates with this one.
	 */
	private Context context;
	public FoundThingAdapter(Context context, List<Thing> list) {
		super(context, list);
		this.context=context;
		// The avatar placeholder is used while loading, for an empty URI and on failure, so the
		// logo slot always shows an image.
		options1 = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.icon_default_avatar). //加载图片时的图片
				showImageForEmptyUri(R.drawable.icon_default_avatar). //没有图片资源时的图片
				showImageOnFail(R.drawable.icon_default_avatar).
				cacheInMemory(true).
				cacheOnDisk(true).
				considerExifParams(true).
				bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		if (convertView == null) {
			holder=new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_found_zhuan, null);
			holder.foundThingRL = (RelativeLayout) convertView.findViewById(R.id.found_zhuan_rl);
			holder.thingText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.thingLogoIV = (ImageView) convertView.findViewById(R.id.zhuan_logo_iv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHoler) convertView.getTag();		
		}
		try {
			Thing thingItem = getItem(position);
			holder.thingText.setText(thingItem.getTitle());
			// A recycled row shows the loading placeholder until the new logo arrives, replacing
			// the previous item's image.
			imageLoader.displayImage(Constants.IMG_ROOT+thingItem.getLogo(),holder.thingLogoIV, options1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Cached as the row's tag so the three views are looked up once per row view.
	 */
	private class ViewHoler{
		RelativeLayout foundThingRL;
		TextView thingText;
		ImageView thingLogoIV;
	}

}
