/*
 * Base for fragment screens that registers each instance with ActivitysManagement in onCreate and
 * calls its finishActivity in onDestroy. It reports page resume and pause to AnalyticsUtil under
 * the name held in analytics, which subclasses give through setAnalytics; until then getAnalytics
 * returns null. initActionBar installs a custom action bar, and only for the default layout does
 * it fill the public view fields and make the left area act as Back.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.analytics.AnalyticsUtil;

public class BaseFragmentActivity extends AbstractFragmentActivity {

	public RelativeLayout searchParent;
	public RelativeLayout commuSearchParent;
	public TextView actionbarTitle;
	public ImageView actionbarTitleIV; // action title 图片
	public ImageView rightIV;
	public ImageView rightIV2;
	public ImageView leftIV;
	public ImageView leftAvatar;
	public TextView leftTV;
	public TextView rightTV;
	public TextView logoTV;
	public View leftParent;
	public View rightParent;
	public LinearLayout middleParent;
	public RadioGroup menuBTN;
	public TextView leftPoint;
	/**
	 * Null until setAnalytics is called, and passed as the page name on every resume and pause.
	 */
	private String analytics;

	protected AppContext app = AppContext.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivitysManagement suhgoodsManagement = ActivitysManagement
				.getManagement();
		suhgoodsManagement.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtil.onPageResume(this, getAnalytics());
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPagePause(this, getAnalytics());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivitysManagement suhgoodsManagement = ActivitysManagement
				.getManagement();
		suhgoodsManagement.finishActivity(this);
	}

	/**
	 * 使用默认布局初始化actionBar
	 */
	protected void initActionBar() {
		// Zero selects the default layout in initActionBar(int).
		initActionBar(0);
	}

	/**
	 * 根据布局初始化actionBar
	 */
	protected void initActionBar(int layoutResId) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// With a caller-supplied layout none of the public view fields are assigned here, so they
		// stay null unless they are set elsewhere.
		if (layoutResId != 0) {
			getSupportActionBar().setCustomView(layoutResId);
		} else {
			getSupportActionBar().setCustomView(R.layout.action_bar_home);

			// These views are looked up only after setCustomView has put the default bar in place.
			actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
			actionbarTitleIV = (ImageView) findViewById(R.id.actionbar_title_img);
			searchParent = (RelativeLayout) findViewById(R.id.search_parent);
			commuSearchParent = (RelativeLayout) findViewById(R.id.commu_search_parent);
			rightIV = (ImageView) findViewById(R.id.right);
			leftTV  = (TextView) findViewById(R.id.left_text);
			leftIV = (ImageView) findViewById(R.id.left);
			leftAvatar = (ImageView) findViewById(R.id.left_avatar);
			rightTV = (TextView) findViewById(R.id.right_text);
			leftParent = findViewById(R.id.left_parent);
			rightParent = findViewById(R.id.right_parent);
			middleParent = (LinearLayout) findViewById(R.id.middle_parent);
			logoTV = (TextView) findViewById(R.id.logo_text);
			menuBTN = (RadioGroup) findViewById(R.id.menu);
			leftPoint = (TextView) findViewById(R.id.left_point);
			// Tapping the left area behaves like the Back key.
			leftParent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected String getAnalytics() {
		return analytics;
	}

	@Override
	protected void setAnalytics(String ana) {
		analytics = ana;
	}

}
