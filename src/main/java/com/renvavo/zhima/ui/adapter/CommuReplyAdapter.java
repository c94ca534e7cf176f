/*
 * Binds comment replies into rows of item_reply_communication, reusing rows through a ViewHolder
 * tag. Each row shows the commenter's avatar, nickname, content, time, baby age with an inline sex
 * icon and a level badge.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Communication;

import java.util.List;

/**
 * 评论
 * 
 */
public class CommuReplyAdapter extends BasicAdapter<Communication> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_avatar) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true). // 设置下载的图片是否缓存在内存中
			cacheOnDisk(true). // 设置下载的图片是否缓存在SD卡中
			considerExifParams(true). // 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
			bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.build();

	public CommuReplyAdapter(Context context, List<Communication> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_reply_communication,
					null);
			holder.avatarIV = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nicknameTV = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.contentTV = (TextView) convertView.findViewById(R.id.content);
			holder.timeTV = (TextView) convertView.findViewById(R.id.time);
			holder.babyAgeTV = (TextView) convertView
					.findViewById(R.id.baby_age);
			holder.vipIV=(ImageView)convertView.findViewById(R.id.vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			Communication comment = getItem(position);
			// the img src values in the HTML below are drawable resource ids
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// Parses each img src as a drawable resource id and sizes it to its intrinsic
					// bounds; a non-numeric src throws and is caught below.
					int rId = Integer.parseInt(source);
					Drawable drawable = context.getResources().getDrawable(rId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			};
			
			 String imgUrl =comment.getAvatar();
			 // Only a null avatar skips the prefix; a relative path such as 'u/1.jpg' becomes
			 // UPED_IMG_ROOT + 'u/1.jpg', while http and https URLs load as they are.
			 if(imgUrl != null && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://"))
				 imgUrl =Constants.UPED_IMG_ROOT+imgUrl;
			imageLoader.displayImage(imgUrl, holder.avatarIV, options);
			// This plain text is replaced further down by the HTML version that carries the sex
			// icon.
			holder.babyAgeTV.setText(comment.getBabyAge());
			holder.nicknameTV.setText(comment.getNickname());
			holder.contentTV.setText(comment.getContent());
			holder.timeTV.setText(comment.getTimeStr());
			String babyAge = comment.getBabyAge();
			// Sex values 0 and 1 each append a different icon tag; other values keep the plain
			// age.
			switch (comment.getBabySex()) {
			case 0:
				babyAge += "<img src=\"2130838260\" />";
				break;
			case 1:
				babyAge += "<img src=\"2130838259\" />";
				break;
			}
			// Levels outside 0 to 2 leave the recycled vipIV as it was.
			switch (comment.getLevel()) {// 等级：0,无，1.v认证，2，达人
			case 0:
				holder.vipIV.setVisibility(View.GONE);
				break;
			case 1:
				holder.vipIV.setVisibility(View.VISIBLE);
				holder.vipIV.setBackgroundResource(R.drawable.icon_v);
				break;
			case 2:
				holder.vipIV.setVisibility(View.VISIBLE);
				holder.vipIV.setBackgroundResource(R.drawable.icon_grading);
				break;
			}
			holder.babyAgeTV.setText(Html.fromHtml(babyAge, imageGetter,
					null));
			
			comment.getCommunication();
		} catch (Exception e) {
			// Binding errors are printed and the row is returned as far as it was bound.
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView avatarIV;
		TextView babyAgeTV;
		TextView nicknameTV;
		TextView replyTV;
		TextView commentsCountTV;
		TextView timeTV;
		ImageView vipIV;
		TextView contentTV;
	}

}
