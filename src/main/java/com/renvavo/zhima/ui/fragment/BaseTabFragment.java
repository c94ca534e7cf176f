package com.renvavo.zhima.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding a tab strip over a pager of child fragments, one tab per entry of TITLES (the
 * fragment counterpart of BaseTabFragmentActivity).
 */
public class BaseTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/** Subclasses set the tab titles; their count is the page count. */
	protected String[] TITLES = {};

	protected FragmentPagerAdapter adapter;
	protected ViewPager pager;
	protected TabPageIndicator indicator;
	protected List<Fragment> fragments = new ArrayList<Fragment>();

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position % TITLES.length];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}

	/**
	 * fragments is stored even when pager or indicator is null, but then no adapter is set up.
	 */
	protected void initTabs(List<Fragment> fragments, ViewPager pager, TabPageIndicator indicator) {
		this.fragments = fragments;
		if (pager == null || indicator == null) return;
		this.pager = pager;
		this.indicator = indicator;
		// The pages are children of this fragment.
		adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(TITLES.length);
		indicator.setViewPager(pager);
		if (TITLES.length <= 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
			indicator.setOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
