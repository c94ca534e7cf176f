/*
 * Shows up to three users side by side, each as an avatar, a nickname and an age line, inside a
 * strip inflated from a layout resource. Every constructor runs initView, which builds the shared
 * avatar image options and an Html.ImageGetter and then inflates the strip container. resetData
 * later rebuilds the strip's children from a user list. getAgeText supplies the HTML age markup,
 * and the image getter turns its img tags into inline drawables.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;

import java.util.List;

public class TalentHeaderLayout extends LinearLayout {
	private LinearLayout layout;
	private DisplayImageOptions options;
	private Html.ImageGetter imageGetter;
	public TalentHeaderLayout(Context context) {
		super(context);
		initView();
	}

	public TalentHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TalentHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView(){
		// While loading, for an empty URI and on failure, avatars fall back to the default avatar;
		// they are cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_avatar)
		.showImageForEmptyUri(R.drawable.icon_default_avatar)
		.showImageOnFail(R.drawable.icon_default_avatar)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// img src holds a drawable resource id
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Each img src written by getAgeText is parsed as an integer resource id, so a
				// non-numeric src throws NumberFormatException.
				int rId = Integer.parseInt(source);
				Drawable drawable = getContext().getResources().getDrawable(rId);
				// Html only draws a drawable within its bounds, which are zero until set, so they
				// are set to its intrinsic size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		
		LayoutInflater.from(getContext()).inflate(R.layout.widget_talentheader, this);
		layout = (LinearLayout)findViewById(R.id.layout_talentheader);
		
	}
	public void resetData(List<User> datas){
		// When the list fails the isNonempty check nothing happens, and cells from an earlier call
		// stay on screen.
		if(CollectionUtils.isNonempty(datas)){
			// The context is cast to Activity, so this view must be built with an Activity
			// context.
			int width = ActivitysManagement.getManagement().displayMetrics((Activity)getContext()).widthPixels;
			final int count = 3;
			// The screen width less 20dp is split into three cells; if dipToPx(20) gives 60 on a
			// 1080px screen, each cell is (1080 - 60) / 3 = 340px wide.
			int w = (width - DensityUtil.dipToPx(getContext(), 20)) / count;
			int h = DensityUtil.dipToPx(getContext(), 50) ;
			// Each cell is 5dp shorter than the 50dp strip.
			int h2 = h - DensityUtil.dipToPx(getContext(), 5);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
			
			LayoutParams lp = new LayoutParams(w,h2);
			// Old cells are cleared so repeated calls replace the cells instead of appending to
			// them.
			if(layout.getChildCount()>0){
				layout.removeAllViews();
			}
			// At most three cells are built; two users give two cells and leave the last third of
			// the width empty.
			int size = count;
			if(datas.size() < count){
				size=datas.size();
			}
			for(int i=0;i<size;i++){
				View child = LayoutInflater.from(getContext()).inflate(R.layout.item_talentheader, null);
				AvatarImage img = (AvatarImage)child.findViewById(R.id.item_avatar);
				TextView nick = (TextView)child.findViewById(R.id.item_nick);
				TextView age = (TextView)child.findViewById(R.id.item_age);
				child.setLayoutParams(lp);
				User u = datas.get(i);
				img.setAvatar(u.getAvatar(), u.getLevel(),u.getUid(), options);
				nick.setText(u.getNickname());
				age.setText(Html.fromHtml(getAgeText(u), imageGetter, null));
				layout.addView(child);
			}
		}
	}
	/**
	 * For babySex 0 or 1 an img tag is appended whose src is a drawable resource id, which
	 * imageGetter resolves; any other value returns the bare age text with no icon.
	 */
	public String getAgeText(User u){
		String ageText;
		switch (u.getBabySex()) {
		case 0:
			ageText = u.getBabyAge() + "<img src=\"2130838260\" />";
			break;

		case 1:
			ageText = u.getBabyAge() + "<img src=\"2130838259\" />";
			break;

		default:
			ageText = u.getBabyAge();
			break;
		}
		return ageText;
	}
}
