/*
 * Fills a reused user row from a User. Its three views are kept in a ViewHolder tag, so
 * findViewById runs only when a row is first inflated. The avatar view receives the picture URL,
 * the level and a user id, together with shared display options. Those options show the default
 * avatar while loading, for an empty URL and on failure, and cache in memory and on disk.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

/**
 * User rows (followers, follows, found users): avatar with level badge, nickname and signature.
 */
public class FollowerAdapter extends BasicAdapter<User> {

	/**
	 * RGB_565 uses half the memory per pixel of ARGB_8888 but drops transparency.
	 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_avatar)
			.showImageForEmptyUri(R.drawable.icon_default_avatar)
			.showImageOnFail(R.drawable.icon_default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public FollowerAdapter(Context context, List<User> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_follower, null);
			holder = new ViewHolder();
			holder.avatar = (AvatarImage) convertView.findViewById(R.id.item_avatar);
			holder.nicknameTV = (TextView) convertView.findViewById(R.id.nick_name);
			holder.signatureTV = (TextView) convertView.findViewById(R.id.signature_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = getItem(position);
		// Follower lists carry the id as userId, user searches as uid.
		String uid = TextUtils.isEmpty(user.getUid()) ? user.getUserId() : user.getUid();
		holder.avatar.setAvatar(user.getAvatar(), user.getLevel(), uid, optionsHead);
		holder.nicknameTV.setText(user.getNickname());
		holder.signatureTV.setText(user.getSignature());
		return convertView;
	}

	private static class ViewHolder {
		AvatarImage avatar;
		TextView nicknameTV;
		TextView signatureTV;
	}
}
