/*
 * Binds Article objects to compact item_stragery_act rows that show only the title, the current
 * price and the logo. getView reuses a row only when it carries a ViewHolder tag and fills the
 * holder once after inflation. On every call it rebinds all three fields and asks the shared
 * ImageLoader for the image at Constants.IMG_ROOT plus the article's logo path.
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
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.StringUtils;

import java.util.List;

public class ActSimpleAdapter extends BasicAdapter<Article> {
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ActSimpleAdapter(Context context, List<Article> list) {
		super(context, list);
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_small)
				.showImageForEmptyUri(R.drawable.icon_default_img_small)
				.showImageOnFail(R.drawable.icon_default_img_small)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		if (list.size() != 0) {
			Article item = list.get(position);
			// The id is the hash of the aid, or 0 when the list is empty.
			id = item.getAid().hashCode();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Article act = list.get(position);
		// A view with no tag has no holder to cast, so it is replaced by a fresh inflation instead
		// of being reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_stragery_act, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.item_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_logo);
			holder.attrsLayout = convertView.findViewById(R.id.item_attrs);
			holder.priceTV = (TextView) convertView.findViewById(R.id.price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A failure while binding is printed and stops the later steps, so the logo may not be
		// requested for that row.
		try {
			holder.titleTV.setText(StringUtils.toDBC(act.getTitle()));
			holder.priceTV.setText(act.getNowPrice());
			imageLoader.displayImage(Constants.IMG_ROOT + act.getLogo(), holder.imageView, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView titleTV;
		TextView priceTV;
		ImageView imageView;
		View attrsLayout;
	}

}
