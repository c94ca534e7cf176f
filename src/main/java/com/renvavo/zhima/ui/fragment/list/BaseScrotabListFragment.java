/*
 * Tracks whether its list is scrolled to the top and answers an ObservableRelativeLayout's
 * intercept questions from that flag and the hosting BaseScrotabFragmentActivity's isAlignBottom.
 * One of the init methods must run after the views exist. It attaches the scroll listener,
 * registers with the layout and seeds alignTop, and scroll-state changes keep the flag current
 * afterwards.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ui.activity.BaseScrotabFragmentActivity;
import com.renvavo.zhima.ui.widget.scrollvp.Intercepter;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

public class BaseScrotabListFragment extends BaseListFragment implements Intercepter {
	
	protected ListView listview;
	protected ObservableRelativeLayout obRelativeLayout;
	protected BaseScrotabFragmentActivity activity;
	
	protected boolean alignTop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			activity = (BaseScrotabFragmentActivity) getActivity();
		} catch (ClassCastException e) {
			Log.e("zhima", e.toString() + ": " + "BaseScrotabListFragment must be put in BaseScrotabFragmentActivity");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			case SCROLL_STATE_IDLE:
			case SCROLL_STATE_FLING:
				try {
					// the list is at its top when its first child sits at the list's own top edge
					if(view.getFirstVisiblePosition() == 0){
						int[] locationListview = new int[4];
						int[] locationChild = new int[4];
						view.getLocationOnScreen(locationListview);
						view.getChildAt(0).getLocationOnScreen(locationChild);
						// Index 1 of each array holds the screen y. The list's y and its first
						// child's y match only when item 0 is scrolled fully to the top.
						if (locationListview[1] == locationChild[1]) {
							alignTop = true;
							// Returning here skips the alignTop = false reset at the end.
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			alignTop = false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	protected void initLVScrollStatus(ObservableRelativeLayout obRelativeLayout, ListView listview) {
		this.listview = listview;
		listview.setOnScrollListener(scrollListener);
		initRLVScrollStatus(obRelativeLayout, null);
	}
	
	/**
	 * Passing null for the pull-to-refresh list keeps the ListView set by initLVScrollStatus;
	 * otherwise the list's inner refreshable view replaces it.
	 */
	protected void initRLVScrollStatus(ObservableRelativeLayout obRelativeLayout, PullToRefreshListView listview) {
		this.obRelativeLayout = obRelativeLayout;
		if (listview != null) {
			listview.setOnScrollListener(scrollListener);
			this.listview = listview.getRefreshableView();
		}
		if (obRelativeLayout != null)
			obRelativeLayout.setIntercepter(this);
		
		estimateAlignTop();
	}
	
	/**
	 * Leaves alignTop untouched while no list has been registered.
	 */
	public void estimateAlignTop() {
		if (listview != null) {
			if (listview.getFirstVisiblePosition() == 0)
				alignTop = true;
			else
				alignTop = false;
		}
	}

	@Override
	public boolean onIntercept() {
		return activity.isAlignBottom();
	}
	
	@Override
	public boolean interceptUp() {
		// Upward moves go to the layout when the activity reports isAlignBottom or the list is not
		// at its top. For example, an activity that is not bottom-aligned with a list at its top
		// gives false.
		return obRelativeLayout != null && (activity.isAlignBottom() || !alignTop);
	}
	
	@Override
	public boolean interceptDown() {
		// Downward moves need both conditions: the activity bottom-aligned and the list away from
		// its top.
		return obRelativeLayout != null && activity.isAlignBottom() && !alignTop;
	}

}
