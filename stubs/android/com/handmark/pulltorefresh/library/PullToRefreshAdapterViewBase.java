// Stand-in for the pull-to-refresh library's PullToRefreshAdapterViewBase (com.handmark.pulltorefresh.library):
// pull-to-refresh around an AbsListView, with a callback when a scroll comes to rest on the last item.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/** Whether the last item was in view at the latest scroll. */
	private boolean mLastItemVisible;

	public PullToRefreshAdapterViewBase(Context context) {
		this(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	/** The list's own scroll listener is this view; other listeners are called from here. */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		int footers = view instanceof ListView ? ((ListView) view).getFooterViewsCount() : 0;
		int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
		// The last item is the last adapter row before the footers; with no rows there is none.
		int lastItem = totalItemCount - footers - 1;
		mLastItemVisible = visibleItemCount > 0 && lastItem >= headers
				&& firstVisibleItem + visibleItemCount - 1 >= lastItem;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reported when a scroll comes to rest with the last item in view, not on layout.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() == 0) {
			View first = list.getChildAt(0);
			return first.getTop() >= list.getPaddingTop();
		}
		return false;
	}
}
