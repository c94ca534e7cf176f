/*
 * Shows comments as rows with an avatar, a nickname, an update time, the content and a baby-age
 * line. When a comment has a title, the text before the first "@ " is prefixed to the content, in
 * the positive-button color at 90% size. The baby-age line is built as HTML whose img tag carries
 * a numeric source chosen by the baby's sex. The inline ImageGetter parses that source back to an
 * integer and loads it as a drawable resource.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

/**
 * 品头论足
 */
public class StrategyCommentAdapter extends BasicAdapter<Comment> {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
			.showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public StrategyCommentAdapter(Activity activity, List<Comment> list) {
		super(activity, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.widget_item_commu_comment, null);
			holder.avatarIV = (AvatarImage) convertView.findViewById(R.id.item_avatar);
			holder.nickTV = (TextView) convertView.findViewById(R.id.item_nick);
			holder.answerContentTV = (TextView) convertView.findViewById(R.id.item_answer_content);
			holder.timeTV = (TextView) convertView.findViewById(R.id.item_time);
			holder.babyAgeTV = (TextView) convertView.findViewById(R.id.baby_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Html.fromHtml calls this for each img tag. A source that is not an integer makes
			// parseInt throw, which the catch below absorbs. Bounds are set to the drawable's
			// intrinsic size; without them it would take up no space in the text.
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@SuppressWarnings("deprecation")
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					int rId = Integer.parseInt(source);
					drawable = context.getResources().getDrawable(rId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			};
			Comment commet = getItem(position);
			holder.timeTV.setText(commet.getUpdTime());
			holder.nickTV.setText(commet.getNickname());
			if(!StringUtils.isEmpty(commet.getTitle())) {
				// Only the part before the first "@ " is kept. For the title "abc@ x", titles[0]
				// is "abc", the row reads "abc  " followed by the content, and the first 3
				// characters are styled.
				String[] titles = commet.getTitle().split("@ ");
				SpannableString ss = new SpannableString(titles[0]+"  "+commet.getContent());
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_button_positive)), 
						0, titles[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new RelativeSizeSpan(0.9f), 0, titles[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.answerContentTV.setText(ss);
			}else {
				holder.answerContentTV.setText(commet.getContent());
			}
			String imgUrl = commet.getAvatar();
			if(!StringUtils.isEmpty(imgUrl)) {
				// Relative avatar paths are prefixed with Constants.UPED_IMG_ROOT; http and https
				// URLs are used as they are.
				if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
					imgUrl = Constants.UPED_IMG_ROOT+imgUrl;
				}
				holder.avatarIV.setAvatar(imgUrl, commet.getLevel(), commet.getUid(), options1);
			}else {
				// An empty URL is still passed so that the level, uid and placeholder options
				// reach the avatar view.
				holder.avatarIV.setAvatar("", commet.getLevel(), commet.getUid(), options1);
			}
			String babyAge = "";
			// Sex values 0 and 1 append an inline icon after the age; any other value shows the
			// age text alone.
			switch (commet.getBabySex()) {
			case 0:
				babyAge = commet.getBabyAge() + "<img src=\"2130838260\" />";
				break;
			case 1:
				babyAge = commet.getBabyAge() + "<img src=\"2130838259\" />";
				break;
			default:
				babyAge = commet.getBabyAge();
				break;
			}
			holder.babyAgeTV.setText(Html.fromHtml(babyAge, imgGetter, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		AvatarImage avatarIV;
		TextView nickTV;
		TextView timeTV;
		TextView babyAgeTV;
		TextView answerContentTV;
	}
	
}
