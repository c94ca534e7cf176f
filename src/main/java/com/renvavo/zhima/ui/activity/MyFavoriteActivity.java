/*
 * Shows the user's favorites in two swipeable tabs, activities and posts, with a tab indicator
 * bound to the pager. initViews fills the fragment list, builds the pager adapter with this
 * activity and routes indicator page changes to FavoritePageChangeListener.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.fragment.user.ActivityFavoriteFragment;
import com.renvavo.zhima.ui.fragment.user.PostFavoriteFragment;
import com.renvavo.zhima.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BaseFragmentActivity {

	/**
	 * Tab labels, whose order matches the fragments added in initViews.
	 */
	static final String[] titles = new String[] { "活动", "帖子" };
	List<Fragment> fragments = new ArrayList<Fragment>();

	private void initViews() {
		initTitleBar();
		rightView.setVisibility(View.VISIBLE);
		rightButton.setClickable(true);
		titleText.setText("我的收藏");
		
		// Fragments are added only while the list is empty, so calling initViews again does not
		// duplicate the tabs.
		if (!CollectionUtils.isNonempty(fragments)) {
			fragments.add(new ActivityFavoriteFragment());
			fragments.add(new PostFavoriteFragment());
		}
		FavoritePagerAdapter adapter = new FavoritePagerAdapter(this,
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator
				.setOnPageChangeListener(new FavoritePageChangeListener(this));
		// With the two fixed titles the indicator stays visible; only a single title would hide
		// it.
		if (titles.length == 1) {
			findViewById(R.id.indicator).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator);
		initViews();
	}
}
