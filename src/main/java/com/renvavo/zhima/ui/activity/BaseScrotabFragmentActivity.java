/*
 * Places a tab pager under a header inside an observable scroll view. initTabs sets up the tabs,
 * then after a delay it measures the window and sizes the pager to the window height minus the tab
 * strip height. The same delayed step records the header height and subscribes to scroll events.
 * The latest scroll offset is kept in scrolledY, so isAlignBottom can report whether the header
 * has scrolled fully off, and each page switch scrolls the header away. Timing relies on fixed
 * delays: 800 ms for measuring and 900 ms for resetting the scroll to the top.
 */
package com.renvavo.zhima.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableScrollView;
import com.renvavo.zhima.ui.widget.scrollvp.ScrollViewListener;

import java.util.List;

public class BaseScrotabFragmentActivity extends BaseTabFragmentActivity implements ScrollViewListener {

	protected View headerView;
	protected int screenHeight;
	protected ObservableScrollView obScrollView;
	protected int headerViewHeight,scrolledY;
	

	protected void initTabs(List<Fragment> fragments, ViewPager pager, TabPageIndicator indicator, final ObservableScrollView obScrollView, View headerView) {
		super.initTabs(fragments,pager, indicator);
		estimateViews(obScrollView,headerView);
		// Runs after the 800 ms measuring step, so the reset to the top comes after the pager has
		// been resized.
		obScrollView.postDelayed(new Runnable(){

			@Override
			public void run() {
				obScrollView.scrollTo(0, 0);
				
			}
			
		}, 900);
	}
	public void estimateViews() {
		estimateViews(obScrollView,headerView);
	}
	private void estimateViews(final ObservableScrollView obScrollView, final View headerView) {
		// pager and indicator are set by super.initTabs; if it returned early they stay null and
		// nothing is measured or subscribed.
		if(pager==null || indicator==null || headerView==null || obScrollView==null) return;
		
		this.headerView=headerView;
		this.obScrollView=obScrollView;
		
		screenHeight = ActivitysManagement.getManagement().displayMetrics(this).heightPixels;
		
		// measured sizes are only available after layout, so wait before reading them
		indicator.postDelayed(new Runnable(){

			@Override
			public void run() {
				int activityHeight = ActivitysManagement.getManagement().getWindowView(BaseScrotabFragmentActivity.this).getMeasuredHeight();
				int indicatorHeight=indicator.getHeight();
				// Example: a 1920 px window with a 120 px tab strip gives the pager 1800 px, so
				// one page fills the screen once the header has scrolled away.
				int viewPagerHeight=activityHeight-indicatorHeight;
				
				pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewPagerHeight));
				
				headerViewHeight=headerView.getHeight();
				
				obScrollView.setScrollViewListener(BaseScrotabFragmentActivity.this);
			}
			
			
		}, 800);
		
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		if(obScrollView!=null){
			obScrollView.postDelayed(new Runnable(){

				@Override
				public void run() {
					// Scrolling by the header height brings the tab strip to the top of the scroll
					// view; headerViewHeight stays 0 until the measuring step has run.
					obScrollView.scrollTo(0, headerViewHeight);
				}
				
			}, 200);
			
		}
		
	}
	@Override
	public void adjustScroll(int index) {

	}
	
	@Override
	public void onScrollChanged(ObservableScrollView obScrollView, int l, int t, int oldl,
			int oldt) {
		scrolledY=t;
		
	}

	public boolean isAlignBottom(){
		// True once the scroll offset reaches or passes the header height; with both still 0
		// before measuring, it returns true.
		return scrolledY>=headerViewHeight;
	}
}
