/*
 * Shows the user's favorites as two tabs in a pager with a tab indicator. Each tab holds a
 * favorites list fragment, and getPagerItem tells it which type to show.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.ActFavListFragment;
import com.renvavo.zhima.ui.fragment.list.CommuFavListFragment;

public class MyFavoriteActivity extends BaseTabFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TITLES must be set before initTabs, which builds one tab per title.
		TITLES = new String[] { "活动", "成长记录" };
		setContentView(R.layout.activity_content_tabpager);
		initView();
		// Fragments are added only when the list is empty, so an already-filled list is reused
		// rather than doubled.
		if (!CollectionUtils.isNonempty(fragments)) {
			fragments.add(new ActFavListFragment());
			fragments.add(new CommuFavListFragment());
		}
		initTabs(fragments, pager, indicator);
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		actionbarTitle.setText("我的收藏");
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	/**
	 * Each tab's fragment gets currentType equal to its tab index: 0 for the first title, 1 for
	 * the second.
	 */
	@Override
	protected Fragment getPagerItem(int position, Fragment fragment) {
		Bundle args = new Bundle();
		args.putInt("currentType", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

}
