/*
 * Keeps an alignTop flag for a list inside a BaseScrotabFragment and answers an
 * ObservableRelativeLayout's intercept questions from that flag and the parent's isAlignBottom. A
 * subclass calls initLVScrollStatus or initRLVScrollStatus once its views exist. That call
 * attaches the scroll listener, registers this fragment as the intercepter and seeds the flag.
 * After that, each scroll-state change rewrites the flag.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ui.fragment.BaseFragment;
import com.renvavo.zhima.ui.fragment.BaseScrotabFragment;
import com.renvavo.zhima.ui.widget.scrollvp.Intercepter;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

/**
 * Function:
 *   used for child fragment in ScrotabFragment, which contains a ListView
 */
public class BaseScrotabChildListFragment extends BaseFragment implements Intercepter{
	
	protected ListView listview;
	protected BaseScrotabFragment fragment;
	protected ObservableRelativeLayout obRelativeLayout;
	
	protected boolean alignTop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			fragment = (BaseScrotabFragment) getParentFragment();
		} catch (ClassCastException e) {
			Log.e("zhima", e.toString() + ": " + "BaseScrotabChildListFragment must be put in BaseScrotabFragment");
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
			// A touch drag falls through to the final assignment, so alignTop is false while the
			// finger moves.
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
						// An empty list has no child 0, so the resulting exception is caught and
						// alignTop ends false.
						view.getChildAt(0).getLocationOnScreen(locationChild);
						if (locationListview[1] == locationChild[1]) {
							alignTop = true;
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
	 * For a pull-to-refresh list the listener goes on the wrapper and listview becomes its inner
	 * ListView. A null argument keeps the listview stored by initLVScrollStatus.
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
	 * This check is coarser than the listener: a list scrolled partway into item 0 still counts as
	 * at top.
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
		return fragment.isAlignBottom();
	}
	
	@Override
	public boolean interceptUp() {
		return obRelativeLayout != null && (fragment.isAlignBottom() || !alignTop);
	}
	
	@Override
	public boolean interceptDown() {
		// Both intercept checks are false when no layout is registered. With isAlignBottom true
		// and alignTop false, both upward and downward moves are taken.
		return obRelativeLayout != null && fragment.isAlignBottom() && !alignTop;
	}
	
}
