/*
 * Shows Notice items as rows with the sender's avatar, nickname, title, content and creation time.
 * getView inflates a row once, keeps its views in a ViewHolder stored as the view's tag, then
 * fills them from the notice at that position; any error while binding is printed and leaves the
 * row partly filled.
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

public class DynamicAdapter extends BasicAdapter<Notice> {
	private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载器
	private DisplayImageOptions options;
	private Activity activity ;
	public DynamicAdapter(Context context, List<Notice> data) {
		super(context, data);
		// Cast at construction, so a context that is not an Activity fails here with
		// ClassCastException.
		activity = (Activity)context ;
		options = new DisplayImageOptions.Builder().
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
		// The item id is the notice's hashCode, so notices that hash alike share an id; a null
		// list gives 0.
		return list != null ? list.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notice notice = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
			ViewHolder holder = new ViewHolder();
			holder.headRL = (AvatarImage)convertView.findViewById(R.id.logo);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name);
			holder.contentTV = (TextView) convertView.findViewById(R.id.content);
			holder.timeTV = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		// Read back from the tag on both paths, so a freshly inflated row and a recycled one go
		// through the same binding.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		try {
			holder.titleTV.setText(notice.getTitle());
			// crtTime is shown in its raw String.valueOf form, with no date formatting.
			holder.timeTV.setText(String.valueOf(notice.getCrtTime()));
			// Level 0 and an empty uid are passed because only the sender's avatar URL is known
			// from a Notice.
			holder.headRL.setAvatar(notice.getFromAvatar(), 0 , "" , options);
			holder.nameTV.setText(notice.getFromNickname());
			holder.contentTV.setText(notice.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	

	private class ViewHolder {

	 	TextView titleTV;
	 	AvatarImage headRL;
		TextView nameTV ;
	 	TextView contentTV;
		TextView timeTV ;
	 }
		
	 
 }
