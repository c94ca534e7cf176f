/*
 * Shows the conversations the signed-in user has published. Unlike the sibling lists, it builds
 * its own pull-to-refresh list on BaseListFragment and implements ListRequest itself. onCreateView
 * inflates the layout and runs initView, initListener and initData in that order; initData hands a
 * ListRequestManager the adapter, the refresh tool and whether any items are loaded. The manager
 * reports results to onSuccess: what 1001 replaces the list and caches it under "ConverPubList",
 * and 1002 appends a page. When a refresh fails and nothing is loaded, onError falls back to that
 * cache and shows a toast on network errors.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.adapter.ConverAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心->我的发布会话
 */
public class ConverPubListFragment extends BaseListFragment implements
		ListRequest, AdapterView.OnItemClickListener {
	protected ListRequestManager manager;
	protected PullToRefreshListView pullToRefreshView;
	protected ConverAdapter adapter;
	protected PullRefreshTool pullRefreshTool;
	protected TextView nodataView;

	private Activity activity;
	/**
	 * For example, loadMoreData(3) asks for page 3 with up to 15 conversations.
	 */
	protected int pageSize = 15;// listview每次获取的最多item数目
	protected List<Conversation> converList = new ArrayList<Conversation>();
	/**
	 * The cache is written only by a successful refresh and read by showCacheData, always under
	 * "ConverPubList".
	 */
	private CacheHelper<List<Conversation>> converPubListCacheHelper = new CacheHelper<List<Conversation>>(
			true);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("发布话题");
		activity = getActivity();

		// initView builds a new tool anyway, so the tool the views use is the one from initView.
		if (pullRefreshTool == null)
			pullRefreshTool = new PullRefreshTool(1,
					pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater
				.inflate(R.layout.fragment_commu_list, container, false);
		// The order matters: initListener needs the list view from initView, and initData needs
		// the refresh tool that initView bound to the views.
		initView();
		initListener();
		initData();
		return contextView;
	}

	protected void initView() {
		nodataView = (TextView) contextView.findViewById(R.id.nodata);
		pullToRefreshView = (PullToRefreshListView) contextView
				.findViewById(R.id.list_communication);
		// A new tool is built each time the view is inflated, so it is always bound to the current
		// views.
		pullRefreshTool = new PullRefreshTool(1, pageSize);
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}

	protected void initData() {
		// The adapter and the manager are built once and kept when the view is rebuilt; the
		// adapter gets width 0 and false.
		if (adapter == null)
			adapter = new ConverAdapter(activity, 0, converList, false);
		if (manager == null)
			manager = new ListRequestManager(this);
		// Tells the manager whether items are already in memory, for example after the view was
		// rebuilt.
		manager.handle(CollectionUtils.isNonempty(converList), pullRefreshTool,
				adapter);
	}

	protected void initListener() {
		pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child-manager field by reflection; failures
			// only print a stack trace.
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

	@Override
	public String resetData() {
		// Keyed by the user's userId rather than the rid used by the post lists.
		return UserApi.getConverPubListUrl(1, pageSize,
				TokenUtils.getUser().getUserId());
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getConverPubListUrl(pageIndex, pageSize, TokenUtils
				.getUser().getUserId());
	}

	@Override
	public void showCacheData() {
		converPubListCacheHelper.openObject("ConverPubList",
				new CacheHelper.CacheListener<List<Conversation>>() {
					@Override
					public void onRead(List<Conversation> datas) {
						// The adapter can still be null if the cache answers before initData has
						// run.
						if (adapter != null) {
							adapter.resetData(datas);
						}
						pullRefreshTool.initRefreshViews();
					}
				});
	}

	@Override
	public void showDefaultData() {
	}

	@Override
	public void onSuccess(int what, String response) {
		// converList is replaced only by a refresh; load-more pages are appended to it through the
		// adapter.
		switch (what) {
		case 1001:
			// The parsed page replaces the field and the adapter's data, the refresh is finished,
			// and only then is the new list cached.
			converList = ParseUtils.parseConversPub(response);
			adapter.resetData(converList);
			pullRefreshTool.finishRefresh();

			converPubListCacheHelper.saveObject("ConverPubList", converList);
			break;
		case 1002:
			// The new page is parsed on its own, so a load-more never touches the cache.
			adapter.addData(ParseUtils.parseConversPub(response));
			pullRefreshTool.finishLoadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		// The refresh or load-more is always stopped, whatever failed.
		pullRefreshTool.setTimeOut();
		// The cache is used only for a failed refresh with nothing shown, so a failed load-more or
		// a refresh over loaded data keeps the current items.
		if (what == 1001
				&& !CollectionUtils.isNonempty(converList)) {
			showCacheData();
		}
		if (code == RequestListener.ERROR_NETWORK) {
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads through the parent rather than converList; positions with no item give null and
		// are ignored.
		Conversation conver = (Conversation) parent
				.getItemAtPosition(position);
		if (conver != null) {
			UIHelper.startConverDetailActivity(activity, conver, true);
		}
	}
}
