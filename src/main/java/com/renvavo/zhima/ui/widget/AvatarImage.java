/*
 * Shows a round avatar image with an optional badge overlay and, when enabled, opens a zone screen
 * for the avatar's user on tap. setAvatar stores the data in a fresh Article that the click
 * handler later reads. Taps therefore do nothing until setAvatar has been called with a non-empty
 * uid.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;

public class AvatarImage extends RelativeLayout {
	
	private RoundImageView headIV;
	private ImageView imV;
	private Article article;
	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private boolean isClickable;

	public AvatarImage(Context context) {
		super(context);
		// Setup is skipped in edit mode, so layout previews never run the Activity cast or the
		// image loader.
		if(!isInEditMode()){
			initView();
			initListener();
		}
	}

	public AvatarImage(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		if(!isInEditMode()){
			initView();
			initListener();
		}
	}

	public AvatarImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()){
			initView();
			initListener();
		}
	}
	
	public void setAvatar(String data1, int level, String data2, DisplayImageOptions optionsHead) {
		setAvatar(data1, level, data2, optionsHead, true);
	}
	
	/**
	 * data1 is stored as the avatar and also loaded into headIV, and data2 becomes the uid. The
	 * badge is hidden first so a reused view drops its old badge. Level 1 and level 2 pick
	 * different icons, and any other level leaves the badge hidden.
	 */
	public void setAvatar(String data1, int level, String data2, DisplayImageOptions optionsHead, boolean isClickable) {
		this.article = new Article();
		this.article.setAvatar(data1);
		this.article.setUid(data2);
		this.isClickable = isClickable;
		
		imV.setVisibility(View.GONE);
		
		if (level == 1) {
			imV.setVisibility(View.VISIBLE);
			imV.setImageResource(R.drawable.icon_v);
		}
		
		if (level == 2) {
			imV.setVisibility(View.VISIBLE);
			imV.setImageResource(R.drawable.icon_grading);
		}
		
		imageLoader.displayImage(data1, headIV, optionsHead);
	}
	
	private void initView(){
		activity = (Activity) getContext();

		LayoutInflater.from(getContext()).inflate(R.layout.widget_head_to_zone, this);
		headIV = (RoundImageView) findViewById(R.id.image_head);
		imV = (ImageView) findViewById(R.id.image_v);
	}
	
	private void initListener(){
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickable && article != null && !TextUtils.isEmpty(article.getUid())) {
					UIHelper.startZoneActivity(activity,article);
				}
			}
		});
	}

}
