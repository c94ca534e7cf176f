/*
 * Shows a discussion board as swipeable tabs, one CommunListFragment per entry in tabTitles, under
 * a header with the board title and a post button. onCreate reads cid and title from the Intent
 * before initView builds the pager, so the header text is available when it is set. The
 * TabPageIndicator is given one page-change listener, which forwards every callback to both an
 * IndicatorPageListener and an IndicatorTabListener.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.fragment.community.CommunListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论区
 * 
 */
public class CommunListActivity extends BaseFragmentActivity {

	int cid;

	String title;

	/**
	 * The tab count comes from this array: initView creates one fragment per title and hides the
	 * indicator when there is only one.
	 */
	String[] tabTitles = {"最新", "最热"};
	List<Fragment> fragments = new ArrayList<Fragment>();

	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communist);

		// Defaults to 1 when the Intent has no "cid" extra.
		cid = getIntent().getIntExtra("cid", 1);
		title = getIntent().getStringExtra("title");
		activity = this;

		initActionBar();
		initView();
	}

	public void initView() {

		//nomal left title
		headerLeftLayout.setVisibility(View.VISIBLE);
		headerLeftText.setText(title);

		//nomal right button
		rightActionText.setVisibility(View.VISIBLE);
		rightActionText.setText("发帖");

		// Fragment i lines up with tabTitles[i], so with two titles the pager holds two fragments.
		for (int i = 0; i < tabTitles.length; i++) {
			fragments.add(new CommunListFragment());
		}
		MyADP adapter = new MyADP(this, getSupportFragmentManager());
		ViewPager viewpager = (ViewPager) findViewById(R.id.pager);

		viewpager.setAdapter(adapter); 
		final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewpager); 

		final ViewPager.OnPageChangeListener pageListener = new IndicatorPageListener(this);

		//发帖按钮
		rightActionLayout.setOnClickListener(new PostTopicClickListener(this));

		final ViewPager.OnPageChangeListener tabListener = new IndicatorTabListener(this);
		// Each event goes to pageListener first and then to tabListener, so both see every scroll,
		// selection and state change.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				tabListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				pageListener.onPageSelected(position);
				tabListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				pageListener.onPageScrollStateChanged(state);
				tabListener.onPageScrollStateChanged(state);
			}
		});

		// With the current two titles this branch is not taken and the indicator stays visible.
		if(tabTitles.length == 1){
			indicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
