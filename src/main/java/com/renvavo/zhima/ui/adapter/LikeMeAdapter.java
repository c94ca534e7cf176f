/*
 * Lists notices about who liked the user, each row showing the sender's avatar, the sender's
 * nickname, the notice title and its creation time. The constructor keeps the passed context as an
 * Activity. getView binds each Notice into a holder that recycled rows carry in their tag.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Notice;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

public class LikeMeAdapter extends BasicAdapter<Notice> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default avatar covers loading, empty and failed images. EXIF orientation is honoured and
	 * bitmaps decode as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_avatar).showImageForEmptyUri(R.drawable.icon_default_avatar)
			.showImageOnFail(R.drawable.icon_default_avatar).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	private Activity activity;
	public LikeMeAdapter(Context context, List<Notice> data) {
		super(context, data);
		// The context must be an Activity; otherwise this cast throws a ClassCastException while
		// the adapter is being built.
		activity = (Activity) context;
	}

	@Override
	public long getItemId(int position) {
		// The id is the notice's hash code, or 0 when no list is held.
		return list != null ? list.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notice item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_like_me, null);
			holder = new ViewHolder();
			holder.headRL = (AvatarImage) convertView.findViewById(R.id.logo);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name);
			holder.timeTV = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			holder.titleTV.setText(item.getTitle());
			// String.valueOf turns the creation time into text for setText.
			holder.timeTV.setText(String.valueOf(item.getCrtTime()));
			holder.headRL.setAvatar(item.getFromAvatar(), 0, "", options);
			holder.nameTV.setText(item.getFromNickname());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		AvatarImage headRL;
		
		TextView titleTV;
		TextView nameTV;
		TextView timeTV;
	}
	
}
