/*
 * Shows a read-only talent profile for a User handed in through the launching intent's extras
 * under "User": avatar through the image loader, nickname, talent intro and a level badge.
 * onCreate builds the image options, reads the user, sets up the views and fills them once.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.ui.activity.BaseActivity;

public class TalentIntroAcitivity extends BaseActivity {

	private ImageView avatarIV;
	private ImageView levelIV;
	private TextView nicknameTV;
	private TextView talentintroTV;
	private User user;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talentintro);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar) // 设置图片在下载期间显示的图片

				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中

				.showImageForEmptyUri(R.drawable.icon_default_avatar) // 设置图片Uri为空或是错误的时候显示的图片

				.showImageOnFail(R.drawable.icon_default_avatar)
				// 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Bundle bundle = getIntent().getExtras();
		// Requires extras to be present; a missing "User" entry leaves user null, and resetData
		// then fills nothing.
		user = (User) bundle.get("User");

		initActionBar();
		initView();
		resetData();
	}

	private void initView() {
		actionbarTitle.setText("达人简介");
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		avatarIV = (ImageView) findViewById(R.id.item_avatar);
		levelIV = (ImageView) findViewById(R.id.image_v);
		nicknameTV = (TextView) findViewById(R.id.text_name);
		talentintroTV = (TextView) findViewById(R.id.text_talentintro);

	}

	private void resetData() {
		if (user != null) {
			imageLoader.displayImage(user.getAvatar(), avatarIV, options); // 显示头像
			nicknameTV.setText(user.getNickname()); // 显示姓名
			// The badge starts hidden; level 1 shows the layout's own image, level 2 swaps in
			// icon_grading, and any other level keeps it hidden.
			levelIV.setVisibility(View.INVISIBLE);
			if (user.getLevel() == 1) {
				levelIV.setVisibility(View.VISIBLE);
			}
			if (user.getLevel() == 2) {
				levelIV.setVisibility(View.VISIBLE);
				levelIV.setImageResource(R.drawable.icon_grading);
			}
			talentintroTV.setText(user.getTalentIntro());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
