/*
 * Keeps a header view and a tabbed pager inside one outer scroll view, so the header scrolls away
 * as the pages scroll. initTabs sets up the tabs and then calls estimateViews, which waits 800 ms
 * for layout before doing its work. It sizes the pager to the window height minus the tab
 * indicator, records the header height, and only then starts listening to scroll changes. The
 * listener keeps scrolledY current, so isAlignBottom can tell whether the header has scrolled
 * fully out. onPageSelected scrolls the outer view to exactly that point.
 */
package com.renvavo.zhima.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableScrollView;
import com.renvavo.zhima.ui.widget.scrollvp.ScrollViewListener;

import java.util.List;

/**
 * Description : 包含具有简单滑动效果的TabFragment页面(顶部的部分会随着每个子Fragment的滑动而滑动)
 * 
 * 
 */
public class BaseScrotabFragment extends BaseTabFragment implements ScrollViewListener {

	/** 包裹子布局ObservableScrollView的Layout */
	protected View headerView;
	
	/** 外层可监听滚动的ScrollView */
	protected ObservableScrollView obScrollView;
	
	/**ScrollView 已经 滑动Y的高度*/
	protected int scrolledY;
	
	/**Header的高度*/
	protected int headerViewHeight;
	
	/**屏幕的高度*/
	protected int screenHeight;

	protected void initTabs(List<Fragment> fgmts, ViewPager pager, TabPageIndicator indicator, final ObservableScrollView obScrollView, View headerView) {
		//初始化父Fragment数据
		super.initTabs(fgmts, pager, indicator);
		// Measuring is scheduled at 800 ms, before the 900 ms scroll-to-top below, so it finishes
		// about 100 ms earlier.
		estimateViews(obScrollView, headerView);
		//每进入页面都将滑动置顶
		obScrollView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				obScrollView.scrollTo(0, 0);
			}
		}, 900);
	}
	
	/**
	 * 功能描述：重新初始化距离
	 *
	 */
	public void estimateViews() {
		estimateViews(obScrollView, headerView);
	}
	
	private void estimateViews(final ObservableScrollView obScrollView, final View headerView) {
		// A missing view returns before the arguments are stored, so the public estimateViews()
		// does nothing until a full set has been passed once.
		if (pager == null || indicator == null || headerView == null || obScrollView == null) {
			return;
		}
		this.headerView = headerView;
		this.obScrollView = obScrollView;
		screenHeight = ActivitysManagement.getManagement().displayMetrics(activity).heightPixels;
		indicator.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int windowHeight = ActivitysManagement.getManagement().getWindowView(activity).getMeasuredHeight();
				int indicatorHeight = indicator.getHeight();
				// Example: a 1200 px window with a 100 px indicator gives the pager 1100 px, so
				// one page fills the screen once the header is scrolled off.
				int pagerHeight = windowHeight - indicatorHeight;
				pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pagerHeight));
				headerViewHeight = headerView.getHeight();
				obScrollView.setScrollViewListener(BaseScrotabFragment.this);
			}
		}, 800);
	}
	
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		scrolledY = y;
	}

	public boolean isAlignBottom() {
		// Example: with a 300 px header, scrolledY of 300 gives true. Before the delayed
		// measurement both values are 0, which also reads as true.
		return scrolledY >= headerViewHeight;
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		if (obScrollView != null) {
			obScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scrolls past the header so that a newly selected page starts right below the
					// indicator.
					obScrollView.scrollTo(0, headerViewHeight);
				}
			}, 200); 
		}
	}

	@Override
	public void adjustScroll(int scrollHeight) {
	}
}
