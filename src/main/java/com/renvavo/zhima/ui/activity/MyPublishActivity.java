/*
 * Shows what the user has published in three tabs: replies, posts and activities. onCreate first
 * removes the "newdot_mypublish" preference, then builds the title bar and the pager with its
 * indicator.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.fragment.user.ActivityPublishFragment;
import com.renvavo.zhima.ui.fragment.user.PostFragment;

import java.util.ArrayList;
import java.util.List;

public class MyPublishActivity extends BaseFragmentActivity {
	List<Fragment> fragments = new ArrayList<Fragment>();
	String[] titles = new String[] { "我的跟帖", "我的发帖", "我的活动" };

	public void initView() {
		rightView.setVisibility(View.VISIBLE);
		rightButton.setClickable(true);
		titleText.setText("我的发布");
		// The fragment order matches the titles. Both the replies tab and the posts tab use
		// PostFragment.
		fragments.add(new PostFragment());
		fragments.add(new PostFragment());
		fragments.add(new ActivityPublishFragment());

		PublishPagerAdapter adapter = new PublishPagerAdapter(this,
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// A limit of 3 with three pages keeps every page alive.
		pager.setOffscreenPageLimit(titles.length);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new PublishPageChangeListener(this));

		if (titles.length == 1) {
			indicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 清掉我的发布的新消息标记
		app.getPublicPreference().edit().remove("newdot_mypublish").commit();
		setContentView(R.layout.activity_indicator);
		// initTitleBar runs before initView, which uses the title bar fields.
		initTitleBar();
		initView();
	}
}
