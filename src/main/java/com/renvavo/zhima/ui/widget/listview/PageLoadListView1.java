/*
 * Wraps a pull-to-refresh ListView that loads pages through an IPllvCallbak. startLoading first
 * tries cached items and then requests page 0; each later page is requested by scrolling to the
 * bottom or tapping the footer. The host fills the adapter and reports back through
 * afterPageLoaded, which switches between a full-screen loading or tip view, the list, and a
 * footer showing load-more, loading or failure text. mPageIndex moves forward before each request
 * and back on failure or an empty first page. A pull restarts at page 0 and remembers the old
 * index.
 */
package com.renvavo.zhima.ui.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.walnutlabs.android.InnerProgress;
import com.renvavo.zhima.R;

import java.util.Random;

/**
 *         <ul>
 *         <strong>设计PageLoadListView</strong>
 *         <li>使用{@link android.support.v4.widget.SwipeRefreshLayout}</li>
 *         <li>支持分页数据加载</li>
 *         <li>支持第一次加载的自定义loading页</li>
 *         <li>列表的footer View是一个LoadingLayout，并有文字提示</li>
 *         <li>首次加载失败或列表为空时，loading页显示提示，点击重试</li>
 *         <li>非首次加载失败的时候，点击footer view，重试</li>
 *         </ul>
 * 
 *         <ul>
 *         <strong>PageLoadListView方法</strong>
 *         <li>setListViewScrollListener:设置一个OnScrollListener</li>
 *         <li>setListViewAdapter:设置列表适配器</li>
 *         <li>setCallback:设置一个回调，回调包括一个从缓存中加载的回调，一个从远程加载数据的回调</li>
 *         <li>startLoading:在setListViewAdapter和setCallback方法调用之后调用</li>
 *         <li>setTipMessage：设置提示语
 *         </ul>
 * 
 */
public class PageLoadListView1 extends LinearLayout {

	/**
	 * Items that loadCachePage puts into the adapter are counted right after the call returns, so
	 * only items added before it returns count as cache. The outcome of loadPage comes back
	 * through afterPageLoaded.
	 */
	public static interface IPllvCallbak {
		void loadCachePage(PageLoadListView1 pageloadlistview1, BaseAdapter listviewAdapter);

		void loadPage(PageLoadListView1 pageloadlistview1, BaseAdapter listviewAdapter, int pageIndex);
	}

	public static final int PAGE_LOADING_STATUS_LOADING = 0;
	public static final int PAGE_LOADING_STATUS_LOADED = 1;
	private static final int PAGE_START_INDEX = 0;

	private Context mContext = null;

	private InnerProgress loadingview = null;
	private LoadingLayout footerprogressview = null;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private ListView mInnerListView = null;

	private BaseAdapter mListviewAdapter = null;
	private AbsListView.OnScrollListener mOuterScrollListener = null;

	/**
	 * Index before any request. loadNextPage raises it to PAGE_START_INDEX, which is how a refresh
	 * restarts at page 0. A failed or empty first load rolls back to it.
	 */
	private static final int PAGE_START_INIT = -1;

	/** 标识listview的下拉刷新是否结束 */
	private boolean isListviewPullToRefreshCompleted = true;

	/** 标识是否已加载到末页 */
	private boolean isLastPageLoaded = false;

	/**
	 * Default tips. setTipMessage replaces all of them except mMsgTipLoading.
	 */
	private String mMsgTipClickForMore = "点击加载更多";
	private String mMsgTipLoadFail = "加载失败了，点击重试";
	private String mMsgTipLoadEmpty = "未能获取到数据，点击重试";
	private String mMsgTipPullRefreshFail = "刷新失败";
	private String mMsgTipLoading = "加载中…";

	/** 当前页码，从0开始，-1表示初始化，还未来加载数据 */
	private int mPageIndex = PAGE_START_INIT;

	/** 下拉刷新开始前的页码，刷新失败时恢复 */
	private int mPageIndexBeforeRefresh = PAGE_START_INIT;

	private IPllvCallbak mPageLoadMethod = null;

	public PageLoadListView1(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PageLoadListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@SuppressLint("NewApi")
	public PageLoadListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * 创建一个LoadingLayout
	 * 
	 * @return
	 */
	private LoadingLayout createLoadingLayout() {
		LoadingLayout temp = new LoadingLayout(mContext);
		// The id lets mViewClickListener tell the footer from the loading view, since both share
		// that listener.
		int id = (int) System.currentTimeMillis() + new Random().nextInt();
		temp.setId(id);
		temp.setGravity(Gravity.CENTER);
		return temp;
	}

	private void init() {
		// The layout is inflated with this as its root, so its views are added directly into this
		// LinearLayout.
		View child = LayoutInflater.from(mContext).inflate(R.layout.af_pageload_listview1, this);

		/** init loading view */
		{
			loadingview = (InnerProgress) child.findViewById(R.id.af_pageloading);
			loadingview.setOnClickListener(mViewClickListener);
		}

		/** init pulltorefresh view */
		{
			mSwipeRefreshLayout = (SwipeRefreshLayout) child.findViewById(R.id.af_swipe_refresh_layout);
			initSwipeRefreshLayoutStyle();
			mSwipeRefreshLayout.setOnRefreshListener(mSwipeRefreshListener);

			mInnerListView = (ListView) child.findViewById(R.id.af_inner_listview);
			mInnerListView.setOnScrollListener(mListviewScrollListener);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);

			// The footer sits inside a wrapper that stays in the list as the footer view. The
			// footer can then be hidden with GONE while getFooterViewsCount stays above zero for
			// loadMore.
			LinearLayout footerwrapper = new LinearLayout(mContext);
			footerwrapper.setLayoutParams(params);
			footerwrapper.setGravity(Gravity.CENTER);

			footerprogressview = createLoadingLayout();
			footerwrapper.addView(footerprogressview);
			footerprogressview.setOnClickListener(mViewClickListener);

			mInnerListView.addFooterView(footerwrapper);
			// Stays hidden until a page loads successfully with more pages left.
			footerprogressview.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置SwipeRefreshLayout的相关属性
	 */
	private void initSwipeRefreshLayoutStyle() {
		mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
	}

	/**
	 * 展示页脚View
	 * 
	 * @param text
	 * @param needAnimation
	 *            是否是点击重新加载的时候，需要loading的动画
	 */
	private void showFooterView(String text, boolean needAnimation) {
		footerprogressview.setVisibility(View.VISIBLE);
		footerprogressview.showLoading(text, needAnimation);
	}

	/**
	 * 移除页脚View
	 */
	private void removeFooterView() {
		footerprogressview.setVisibility(View.GONE);
	}

	/**
	 * 展示loading页
	 * 
	 * @param text
	 */
	private void showLoadingView(String text, boolean needAnimation) {
		if (loadingview.getVisibility() != View.VISIBLE) {
			loadingview.setVisibility(View.VISIBLE);
		}
		loadingview.showLoading(text, !needAnimation, R.drawable.logo_bdd, needAnimation);

		// Only one of the loading view and the list container is visible at a time; showListView
		// reverses this.
		if (mSwipeRefreshLayout.getVisibility() != View.GONE) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 展示正常的列表页，隐藏掉错误提示页和loading页
	 */
	private void showListView() {
		loadingview.stopLoadingAnimation();
		if (loadingview.getVisibility() != View.GONE) {
			loadingview.setVisibility(View.GONE);
		}

		if (mSwipeRefreshLayout.getVisibility() != View.VISIBLE) {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示toast
	 * 
	 * @param tip
	 */
	private void showToast(String tip) {
		Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 执行加载更多<br>
	 * 如果没有可见的footerview或当前正是在加载中，则返回<br>
	 * 先展示footerview为加载中，然后开始loadpage方法
	 */
	private void loadMore() {
		// Returns early when the footer is hidden (last page reached or nothing loaded yet) or is
		// already animating. An animating footer means a request is in flight, so a scroll and a
		// tap cannot both request the same page.
		if (mInnerListView.getFooterViewsCount() <= 0 || footerprogressview.getVisibility() != View.VISIBLE
				|| footerprogressview.isAnimationRunning()) {
			return;
		}

		footerprogressview.showLoading(mMsgTipLoading, true);

		// 如果此时正在刷新，则不加载更多
		if (isListviewPullToRefreshCompleted) {
			// During a pull-to-refresh the footer still shows loading, but no request is sent
			// until the refresh's page 0 result arrives.
			loadNextPage();
		}
	}

	/****************************************************************************************
	 * 对外方法
	 ****************************************************************************************/

	public void setListViewScrollListener(AbsListView.OnScrollListener scrollListener) {
		mOuterScrollListener = scrollListener;
	}

	public int getCurPageIndex() {
		return mPageIndex;
	}

	public ListView getInnerListView() {
		return mInnerListView;
	}

	/**
	 * Returns zero when no adapter is set, so the empty checks in pageLoadSuccess and
	 * pageLoadFailed treat a missing adapter as an empty list.
	 */
	private int getItemsCount() {
		int count = 0;
		if (mListviewAdapter != null) {
			count = mListviewAdapter.getCount();
		}
		return count;
	}

	public SwipeRefreshLayout getInnerSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
	}

	/**
	 * 设置页面提示
	 * 
	 * @param msgErrorTip
	 *            用户点击重新加载的提示
	 * @param msgEmptyTip
	 *            列表为空白时的提示
	 * @param msgLoadmoreTip
	 *            加载更多的提示
	 * @param msgPullTorefreshFailTip
	 *            下拉刷新失败的提示
	 */
	public void setTipMessage(String msgErrorTip, String msgEmptyTip, String msgLoadmoreTip, String msgPullTorefreshFailTip) {
		this.mMsgTipClickForMore = msgLoadmoreTip;
		this.mMsgTipLoadFail = msgErrorTip;
		this.mMsgTipLoadEmpty = msgEmptyTip;
		this.mMsgTipPullRefreshFail = msgPullTorefreshFailTip;
	}

	public void setListViewAdapter(BaseAdapter adapter) {
		mListviewAdapter = adapter;
	}

	/**
	 * 判断当前adapter是否已经被加载到内部listview
	 * 
	 * @return
	 */
	private boolean adapterHasBeenSetToListView() {
		ListAdapter innerAdapter = mInnerListView.getAdapter();
		return mListviewAdapter == innerAdapter;
	}

	public void setCallback(IPllvCallbak callback) {
		this.mPageLoadMethod = callback;
	}

	/**
	 * 手动刷新列表，模拟下拉刷新。
	 */
	public void refreshList() {
		// Runs only once the list has items; an empty list goes through startLoading instead. It
		// calls the same listener as a user pull, so paging resets the same way.
		if (mSwipeRefreshListener != null && mSwipeRefreshLayout != null && mListviewAdapter != null
				&& mListviewAdapter.getCount() > 0) {
			mSwipeRefreshLayout.setRefreshing(true);
			mSwipeRefreshListener.onRefresh();
		}
	}

	/**
	 * 开始加载之前，务必确保设置了{@link #setListViewAdapter(BaseAdapter adapter)}和
	 * {@link #setCallback(IPllvCallbak callback)}方法
	 */
	public void startLoading() {
		// Runs only when the adapter is empty, so tapping the loading view retries only while
		// there is nothing to show.
		if (mListviewAdapter == null || mListviewAdapter.getCount() > 0) {
			return;
		}

		boolean visible = loadingview.getVisibility() == View.VISIBLE;
		boolean isLoading = loadingview.isAnimationRunning();
		// A visible, animating loading view means page 0 is already being requested.
		if (visible && isLoading) {
			return;
		}

		mPageIndex = PAGE_START_INDEX;
		mPageIndexBeforeRefresh = PAGE_START_INIT;
		isLastPageLoaded = false;

		// With no cache, the full-screen loading view covers the list until page 0 arrives. With
		// cache, the cached items stay and page 0 is requested 750 ms later under the refresh
		// spinner.
		boolean hasCache = loadCachePage();
		if (!hasCache) {
			showLoadingView("", true);
			mPageLoadMethod.loadPage(this, mListviewAdapter, mPageIndex);
		} else {
			// 已有缓存数据：延迟一段时间后启动下拉刷新并请求首页
			postDelayed(new Runnable() {

				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
					mPageLoadMethod.loadPage(PageLoadListView1.this, mListviewAdapter, mPageIndex);
				}
			}, 750);
		}
	}

	/**
	 * 加载缓存页<br>
	 * 
	 * @return 如果从缓存中加载到了数据，返回true
	 * 
	 */
	private boolean loadCachePage() {
		boolean hasCache = false;
		if (mListviewAdapter != null) {
			mPageLoadMethod.loadCachePage(this, mListviewAdapter);

			// Cache counts only if loadCachePage left items in the adapter. The adapter is
			// attached before notifying so that the cached items appear.
			if (mListviewAdapter.getCount() > 0) {
				if (!adapterHasBeenSetToListView()) {
					mInnerListView.setAdapter(mListviewAdapter);
				}
				mListviewAdapter.notifyDataSetChanged();
				hasCache = true;
			}
		}
		return hasCache;
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Raised before the request so afterPageLoaded sees the index of the page just asked for;
		// pageLoadFailed undoes this.
		mPageIndex++;
		mPageLoadMethod.loadPage(this, mListviewAdapter, mPageIndex);
	}

	/**
	 * Reports the result of the latest loadPage request. A result for page 0 ends the refresh
	 * state and spinner before success or failure is handled. A successful last page is recorded
	 * in isLastPageLoaded.
	 */
	public void afterPageLoaded(boolean isLoadSuccess, boolean isLastPage) {
		if (mPageIndex == PAGE_START_INDEX) {
			isListviewPullToRefreshCompleted = true;
			mSwipeRefreshLayout.setRefreshing(false);
		}

		if (isLoadSuccess && isLastPage) {
			isLastPageLoaded = true;
		}

		if (isLoadSuccess) {
			pageLoadSuccess(isLastPage);
		} else {
			pageLoadFailed(isLastPage);
		}
	}

	private SwipeRefreshLayout.OnRefreshListener mSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// 下拉刷新总是从首页重新加载
			mPageIndexBeforeRefresh = mPageIndex;
			// The saved index comes back if the refresh fails, and -1 plus the increment in
			// loadNextPage requests page 0. Example: on page 3, a pull saves 3 and requests page
			// 0.
			mPageIndex = PAGE_START_INIT;
			// Stops loadMore from sending requests until afterPageLoaded sees the page 0 result.
			isListviewPullToRefreshCompleted = false;
			isLastPageLoaded = false;
			loadNextPage();
		}
	};

	private OnClickListener mViewClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The loading view restarts the first load; the footer loads the next page.
			if (v.getId() == loadingview.getId()) {
				startLoading();
			} else if (v.getId() == footerprogressview.getId()) {
				loadMore();
			}
		}
	};

	private AbsListView.OnScrollListener mListviewScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOuterScrollListener != null) {
				mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 停止滚动且已滚动到列表底部时，加载更多
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// getCount includes the footer row, so this fires when the footer itself is in
					// view once scrolling stops.
					loadMore();
				}
			}

			// The outer listener gets every state change after the internal bottom check.
			if (mOuterScrollListener != null) {
				mOuterScrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	};

	/**
	 * 加载成功后
	 * 
	 */
	private void pageLoadSuccess(boolean isLastPage) {
		// An empty first page shows the empty tip full screen and rolls back to -1. Tapping the
		// tip then calls startLoading, which requests page 0 again.
		if (mPageIndex == PAGE_START_INDEX && getItemsCount() <= 0) {
			// 显示列表为空
			showLoadingView(mMsgTipLoadEmpty, false);
			mPageIndex--;
		} else {
			if (mPageIndex == PAGE_START_INDEX) {
				// The adapter is attached only on page 0; later pages only notify.
				if (!adapterHasBeenSetToListView()) {
					mInnerListView.setAdapter(mListviewAdapter);
				}

				showListView();
			}

			mListviewAdapter.notifyDataSetChanged();

			// Hiding the footer on the last page also stops loadMore, which needs it visible.
			if (isLastPage) {
				// 移除footerview
				removeFooterView();
			} else {
				showFooterView(mMsgTipClickForMore, false);
			}
		}
	}

	/**
	 * 加载失败后
	 */
	private void pageLoadFailed(boolean isLastPage) {
		if (mPageIndex == PAGE_START_INDEX && getItemsCount() <= 0) {
			// 显示error tip
			showLoadingView(mMsgTipLoadFail, false);
		} else if (mPageIndex == PAGE_START_INDEX) {
			// 只是刷新失败, 弹出刷新失败的toast
			showToast(mMsgTipPullRefreshFail);
			footerprogressview.showLoading(mMsgTipClickForMore, false);
			// With the decrement below, this restores the index from before the refresh: a saved 3
			// becomes 4 here and then 3. The footer goes back to its load-more text because
			// loadMore may have left it animating.
			mPageIndex = mPageIndexBeforeRefresh + 1;
		} else {
			// A later page failed. The footer shows the retry tip, and because of the decrement
			// below, a tap requests the same page again.
			showFooterView(mMsgTipLoadFail, false);
		}
		// Undoes the increment made before the request, so the next request asks for the failed
		// page again. After a failed first load with no items, the index returns to -1.
		mPageIndex--;
	}
}
