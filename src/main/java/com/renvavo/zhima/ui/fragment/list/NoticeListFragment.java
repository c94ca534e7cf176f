/*
 * Shows a paged, pull-to-refresh list of notices whose source and row type depend on pageType.
 * onCreateView wires the views, then the listeners, then the adapter, and, while no refresh has
 * yet filled the list, shows the cached first page and starts a refresh when online. A refresh
 * requests page 1 under tag 1001, replaces the list and rewrites the cache, while a load-more
 * requests the given page under tag 1002 and appends it. Both replies go through one shared
 * listener that tells them apart by the tag, and tapping a row opens either a post's comment
 * screen or a web page.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Notice;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.DynamicAdapter;
import com.renvavo.zhima.ui.adapter.NoticeAdapter;
import com.renvavo.zhima.ui.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表
 *
 */
public class NoticeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Holds the list and no-data views and the paging state; created only when null, so a
	 * recreated view reuses the same instance.
	 */
	private PullRefreshTool pullRefreshTool;
	private BasicAdapter<Notice> adapter;
	/**
	 * Shared with the adapter when it is first built; reassigned only by a successful refresh.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	/**
	 * Rows per page, passed both to the tool and to every request URL.
	 */
	private int pageSize = 10;
	/**
	 * Taken from the logged-in user in onCreateView and sent with every request.
	 */
	private String rid;
	
	/**
	 * The plain constructor is used for pageType 0 and the flagged one for any other type; the
	 * cache key also carries pageType, so each type keeps its own entry.
	 */
	private CacheHelper<List<Notice>> cacheHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pageType == 0) {
			cacheHelper = new CacheHelper<List<Notice>>();
		} else {
			cacheHelper = new CacheHelper<List<Notice>>(true);
		}
		setAnalytics("通知");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_content_list_1px, container, false);
		rid = TokenUtils.getUser().getRid();
		initView();
		initListener();
		initData();
		// notices is filled only by a successful refresh, so once that has happened a recreated
		// view just reattaches the adapter and skips both the cache read and the automatic
		// refresh.
		if (!CollectionUtils.isNonempty(notices)) {
			showCacheData();
			if (app.isNetworkConnected()) {
				pullRefreshTool.doPullRefreshing();
			}
		}
		return contextView;
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		PullToRefreshListView pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_article);
		View nodataView = contextView.findViewById(R.id.nodata);
		if (pullRefreshTool == null) {
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		// 设置无数据视图和PullToRefreshView
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}

	/**
	 * 初始化listener
	 */
	private void initListener() {
		// 条目点击监听
		((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase().getRefreshableView())
				.setOnItemClickListener(this);
		// 设置刷新监听listener
		pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				resetData();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				loadMoreData(pageIndex);
			}

		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//初始化adapter, 关联到pullToRefreshView
		if (adapter == null) {
			// pageType 2 rows use DynamicAdapter; every other type uses NoticeAdapter, which also
			// receives the type.
			if (pageType == 2) {
				adapter = new DynamicAdapter(getActivity(), notices);
			} else {
				adapter = new NoticeAdapter(getActivity(), notices,pageType);
			}
		}
		// The adapter object is kept across view recreation but must be attached again to the new
		// list view.
		pullRefreshTool.setAdapter(adapter);
	}

	/**
	 * 获取缓存数据
	 */
	private void showCacheData() {
		// The cache is read through a callback; onRead replaces only the adapter's data, so cached
		// rows are display-only and notices stays as it was.
		cacheHelper.openObject("MyNotices"+pageType, new CacheHelper.CacheListener<List<Notice>>() {

			@Override
			public void onRead(List<Notice> object) {
				adapter.resetData(object);
				pullRefreshTool.initRefreshViews();
			}
		});
	}

	public void resetData() {
		// contextView is null before the view exists, so a refresh requested then is ignored.
		if (contextView != null) {
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
				// Ends the refresh state so the spinner does not stay up while offline.
				pullRefreshTool.finishRefresh();
			} else {
				ayncLoadNews(1001, 1);
			}
		}
	}

	private void loadMoreData(int pageIndex) {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
			// A load-more that cannot start ends with setTimeOut, the same call made when a
			// request fails.
			pullRefreshTool.setTimeOut();
		} else {
			ayncLoadNews(1002, pageIndex);
		}
	}

	/**
	 * 请求数据
	 */
	public void ayncLoadNews(int what, int pageIndex) {
		// The URL carries the page type, page index, page size and rid; a refresh with the default
		// size asks for page 1 with 10 rows.
		String url = UserApi.getNoticeUrl(pageType, pageIndex, pageSize, rid);
		StringRequest request = new StringRequest(0, url, listener);
		// what is handed back to the listener and is how a refresh reply (1001) is told apart from
		// a load-more reply (1002).
		app.addRequestQueue(what, request, false, this);
	}

	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			// notices is replaced only by a refresh; a load more page is appended to it through the
			// adapter, so it holds the whole list.
			switch (what) {
			case 1001:
				notices = ParseUtils.parseNotices(response);
				// Only a refreshed first page is cached, for example under MyNotices2 when
				// pageType is 2.
				cacheHelper.saveObject("MyNotices"+pageType, notices);
				adapter.resetData(notices);
				pullRefreshTool.finishRefresh();
				break;
			case 1002:
				adapter.addData(ParseUtils.parseNotices(response));
				// Load-more ends with finishLoadMore, a refresh with finishRefresh.
				pullRefreshTool.finishLoadMore();
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			// Runs for every failure, whether of a refresh or a load-more.
			pullRefreshTool.setTimeOut();
			// 刷新失败且无数据时，显示缓存数据
			if (what == 1001
					&& !CollectionUtils.isNonempty(notices)) {
				// notices is still empty here only if no refresh has ever succeeded, since cached
				// rows never fill it.
				showCacheData();
			}
			// Other error codes show no toast.
			if(code==ERROR_NETWORK){
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is resolved through the list view itself; a null item is ignored.
		Notice notice = (Notice) parent.getItemAtPosition(position);
		if (notice != null) {
			if(pageType == 2){
				if(notice.getCommunication()!=null){
					// A tid of 0 shows a deleted-post toast instead of opening the comment screen;
					// a row without communication data does nothing.
					if(notice.getCommunication().getTid()==0){
						UIHelper.showToastShort(activity, "帖子已删除");
					}else{
						UIHelper.startCommuCommentActivityRefresh(getActivity(), notice.getCommunication());	
					}
				}
			}else{
				if(notice != null){
					String url = notice.getUrl();
					String content = notice.getContent();
					// Other page types open a web page titled 通知 with the notice's URL and
					// content.
					UIHelper.startWebActivity(getActivity(), "通知", url, content);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * 通过反射清空mChildFragmentManager
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detaching, the support Fragment's private mChildFragmentManager is set to
			// null; if the field is absent or inaccessible the stack trace is printed and
			// detaching still completes.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
