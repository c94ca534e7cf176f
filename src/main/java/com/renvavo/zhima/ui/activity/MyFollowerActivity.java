/*
 * Shows "following" and "followers" as two tabs, each a FollowerFragment, and opens on the tab
 * named by the launching intent. onCreate reads the start position and article from the intent
 * before initViews uses them.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.ui.fragment.user.FollowerFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFollowerActivity extends BaseFragmentActivity {

	static final String[] titles = new String[] { "关注", "粉丝" };
	List<Fragment> fragments = new ArrayList<Fragment>();

	String remark;
	User user;
	Article article;
	// 初始显示标志
	private int startPosition;

	private void initViews() {
		initTitleBar();
		rightView.setVisibility(View.VISIBLE);
		rightButton.setClickable(true);
		titleText.setText("关注和粉丝");
		// Adds one fragment per title, so both tabs use the same fragment class.
		for (int i = 0; i < titles.length; i++) {
			fragments.add(new FollowerFragment());
		}
		FollowerPagerAdapter adapter = new FollowerPagerAdapter(this,
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Page changes go to FollowerPageChangeListener, which receives this activity.
		indicator.setOnPageChangeListener(new FollowerPageChangeListener(this));
		if (titles.length == 1) {
			findViewById(R.id.indicator).setVisibility(View.GONE);
		}

		// This runs after setAdapter, because a pager without an adapter has no item to select. A
		// value of 1 opens the followers tab.
		pager.setCurrentItem(startPosition);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator);
		// A missing "PositionFlag" extra defaults to 0, the first tab.
		startPosition = getIntent().getIntExtra("PositionFlag", 0);
		// Reads the "article" extra, so the intent must carry extras.
		article = (Article) getIntent().getExtras().getSerializable("article");
		initViews();
	}
}
