/*
 * Wraps a pull-to-refresh list view and keeps its paging state: pageIndex, the item count seen at
 * the last finish (tempCount), and the nomore and isPulling flags that gate automatic load-more. A
 * pull resets pageIndex to startPageIndex and calls OnPullRefreshListener.onRefresh. Reaching the
 * last item or clicking the footer calls onLoadMore with the current pageIndex. After data arrives
 * the caller calls finishRefresh or finishLoadMore, which update the footer and empty view and
 * advance pageIndex. setPrimeViews must run before any method that touches the wrapped view.
 */
package com.renvavo.zhima.net.listtool;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.UIHelper;

/**
 * 刷新加载工具类
 * 
 */
public class PullRefreshTool {
	private final String TAG = "PullRefresh";

	private AppContext app = AppContext.getInstance();
	private Context context;
	private View emptyView;
	private TextView loadMoreView;

	private boolean isPulling;
	private boolean nomore;
	private int tempCount;
	private int pageIndex;
	private final int startPageIndex;
	private int pageSize;

	private OnPullRefreshListener listener;
	private ListAdapter adapter;
	private PullToRefreshAdapterViewBase<? extends AbsListView> pullToRefreshBase;

	public PullRefreshTool(int startPageIndex, int pageSize) {
		this.startPageIndex = startPageIndex;
		this.pageSize = pageSize;
	}

	public void setPrimeViews(
			PullToRefreshAdapterViewBase<? extends AbsListView> pullToRefreshBase) {
		setPrimeViews(null, true, pullToRefreshBase, true);
	}

	public void setPrimeViews(boolean isAddLoadMore,
			PullToRefreshAdapterViewBase<? extends AbsListView> pullToRefreshBase) {
		setPrimeViews(null, isAddLoadMore, pullToRefreshBase, true);
	}

	public void setPrimeViews(View emptyView,
			PullToRefreshAdapterViewBase<? extends AbsListView> pullToRefreshBase) {
		setPrimeViews(emptyView, true, pullToRefreshBase, true);
	}

	public void setPrimeViews(boolean isAddLoadMore, View emptyView,
			PullToRefreshAdapterViewBase<? extends AbsListView> pullToRefreshBase) {
		setPrimeViews(emptyView, isAddLoadMore, pullToRefreshBase, true);
	}

	public void setPrimeViews(
			View emptyView,
			PullToRefreshAdapterViewBase<? extends AbsListView> pullToRefreshBase,
			boolean isPullToRefreshEnabled) {
		setPrimeViews(emptyView, true, pullToRefreshBase,
				isPullToRefreshEnabled);
	}

	/**
	 * isAddLoadMore creates the footer text view. It is attached as a footer only when the
	 * refreshable view is a ListView, but its click and last-item listeners are set either way.
	 */
	public void setPrimeViews(View emptyView, boolean isAddLoadMore,
			PullToRefreshAdapterViewBase<? extends AbsListView> pullToRefreshBase,
			boolean isPullToRefreshEnabled) {
		this.emptyView = emptyView;
		this.pullToRefreshBase = pullToRefreshBase;
		pullToRefreshBase
				.setPullToRefreshEnabled(isPullToRefreshEnabled);
		context = pullToRefreshBase.getContext();
		if (emptyView != null) {
			// The empty view starts hidden; finishRefresh shows it when a refresh ends with no
			// items.
			emptyView.setVisibility(View.GONE);
		}
		if (isAddLoadMore) {
			loadMoreView = UIHelper
					.getLoadTextView(context);
			View refreshView = pullToRefreshBase.getRefreshableView();
			if (refreshView instanceof ListView) {
				((ListView) refreshView).addFooterView(loadMoreView);
			}
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onLoadMore(pageIndex);
					}
				}
			});
			pullToRefreshBase.setOnLastItemVisibleListener(visibleListener);
		}
	}

	public PullToRefreshAdapterViewBase<? extends AbsListView> getPullToRefreshAdapterViewBase() {
		return pullToRefreshBase;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		if (pullToRefreshBase != null) {
			pullToRefreshBase.setPullToRefreshEnabled(enable);
		}
	}
	public boolean isPullToRefreshEnabled(){
		return pullToRefreshBase!=null ? pullToRefreshBase.isPullToRefreshEnabled():false;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		AbsListView refreshView = pullToRefreshBase.getRefreshableView();
		// AbsListView.setAdapter exists only from API 11, so older devices cast to ListView or
		// GridView first.
		if (Build.VERSION.SDK_INT >= 11) {
			refreshView.setAdapter(adapter);
		} else {
			if (refreshView instanceof ListView) {
				((ListView) refreshView).setAdapter(adapter);
			} else if (refreshView instanceof GridView) {
				((GridView) refreshView).setAdapter(adapter);
			}
		}
	}

	public void setRefreshListener(OnPullRefreshListener listener) {
		this.listener = listener;
		// The library gets the internal refreshListener, which resets paging before forwarding to
		// the given listener.
		pullToRefreshBase.setOnRefreshListener(refreshListener);
	}

	public void initRefreshViews() {
		int count = adapter != null ? adapter.getCount() : 0;
		initRefreshViews(count);
		if (app.isDebugMode()) {
			Log.d(TAG, "initRefreshViews: " + tempCount + " pageIndex: "
					+ pageIndex);
		}
	}

	public void initRefreshViews(int count) {
		tempCount = count;
		// A zero count still hides the empty view here, and pageIndex returns to startPageIndex
		// whatever the count.
		if (tempCount == 0 && emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		pageIndex = startPageIndex;
	}

	public void resetRefreshing() {
		// finishRefresh may bump pageIndex, so the reset to startPageIndex must come after it and
		// before the new refresh.
		finishRefresh();
		pageIndex = startPageIndex;
		doPullRefreshing();
	}

	public void doPullRefreshing() {
		// Calls listener.onRefresh directly, so unlike refreshListener it neither sets isPulling
		// nor resets pageIndex.
		pullToRefreshBase.setRefreshing();
	  if (listener != null) {
	      listener.onRefresh();
      }
	}

	public void cancelRefreshing() {
		pullToRefreshBase.onRefreshComplete();
	}

	public void finishRefresh() {
		int count = adapter != null ? adapter.getCount() : 0;
		finishRefresh(count);
		if (app.isDebugMode()) {
			Log.d(TAG, "finishRefresh: " + tempCount + " pageIndex: "
					+ pageIndex);
		}
	}

	public void finishRefresh(int count) {
		pullToRefreshBase.onRefreshComplete();
		tempCount = count;
		// With zero items the empty view shows and the footer hides. pageIndex, isPulling and
		// nomore stay as they were, so a pull that found nothing keeps automatic load-more
		// blocked.
		if (tempCount == 0) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
			if (loadMoreView != null) {
				loadMoreView.setVisibility(View.GONE);
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			if (loadMoreView != null) {
				loadMoreView.setClickable(true);
			}
			// Example: with startPageIndex 1, a refresh that fills 10 items leaves tempCount 10
			// and pageIndex 2, the page the next load-more asks for.
			pageIndex++;
			isPulling = false;
			nomore = false;
		}
	}

	public void finishLoadMore() {
		int adapterCount = adapter != null ? adapter.getCount() : 0;
		// New items are the adapter count minus the count at the last finish. Going from 10 to 20
		// gives 10, and load-more continues; staying at 20 gives 0 and marks no more.
		int count = adapterCount - tempCount;
		tempCount = adapterCount;
		finishLoadMore(count == 0);
		if (app.isDebugMode()) {
			Log.d(TAG, "finishLoadMore: " + tempCount + " pageIndex: "
					+ pageIndex);
		}
	}

	public void finishLoadMore(int count) {
		finishLoadMore(count == 0);
	}

	public void finishLoadMore(boolean isNoMore) {
		this.nomore = isNoMore;
		// Only the no-more case changes the footer, making it unclickable; pageIndex advances in
		// both cases.
		if (loadMoreView != null && isNoMore) {
			loadMoreView.setText("没有更多记录");
			loadMoreView.setClickable(false);
		}
		pageIndex++;
	}

	public void setTimeOut() {
		// Ends any refresh and makes the footer clickable again with its load-more prompt.
		// pageIndex is kept, so a click retries the same page.
		pullToRefreshBase.onRefreshComplete();
		if (loadMoreView != null) {
			loadMoreView.setClickable(true);
			loadMoreView.setText("点击加载更多");
		}
	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			isPulling = true;
			// A pull restarts paging and disables the footer; isPulling stays true until
			// finishRefresh sees items.
			pageIndex = startPageIndex;
			if (loadMoreView != null) {
				loadMoreView.setClickable(false);
			}
			CharSequence nowTime = DateUtils.formatDateTime(
					AppContext.getInstance(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
							| DateUtils.FORMAT_SHOW_TIME);
			pullToRefreshBase.setLastUpdatedLabel(nowTime);

			if (listener != null) {
				listener.onRefresh();
			}
			if (app.isDebugMode()) {
				Log.d(TAG, "onRefresh： " + tempCount + " pageIndex: " + pageIndex);
			}
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener visibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if (app.isDebugMode()) {
				Log.d(TAG, "onLastItemVisible:start " + tempCount
						+ " pageIndex: " + pageIndex);
			}
			// Ends any refresh first; nothing more happens while no more records are marked or a
			// pull is in progress.
			pullToRefreshBase.onRefreshComplete();
			if (nomore || isPulling) {
				return;
			}
			// The footer shows a loading text and stays unclickable until finishRefresh with items
			// or setTimeOut re-enables it.
			if (loadMoreView != null) {
				loadMoreView.setVisibility(View.VISIBLE);
				loadMoreView.setClickable(false);
				loadMoreView.setText("加载中...");
			}
			if (listener != null) {
				listener.onLoadMore(pageIndex);
			}
			if (app.isDebugMode()) {
				Log.d(TAG, "onLastItemVisible:end " + tempCount
						+ " pageIndex: " + pageIndex);
			}
		}
	};

	public static interface OnPullRefreshListener {

		public void onRefresh();

		public void onLoadMore(int pageIndex);

	}
}
