/*
 * Shows a paged, pull-to-refresh list of the user's orders for one orderType taken from the
 * fragment arguments. onCreateView wires the views, then the listeners, then the adapter, always
 * shows the cached first page for that orderType, and starts a refresh when online. A refresh
 * under tag 1001 requests page 1, replaces orders and rewrites the cache, while a load-more under
 * tag 1002 appends the requested page. Both replies share one listener keyed by the tag, and
 * tapping an order opens its detail screen by oid.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.app.Activity;
import android.content.Intent;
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
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.payment.OrderDetailActivity;
import com.renvavo.zhima.ui.adapter.OrderListAdapter;
import com.renvavo.zhima.ui.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 *
 */
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private PullRefreshTool pullRefreshTool;
	/**
	 * Captured in onCreate and used for parsing, for building the detail Intent and for starting
	 * it.
	 */
	private Activity activity;
	private OrderListAdapter adapter;
	/**
	 * One cache instance whose entries are keyed per orderType.
	 */
	private CacheHelper<List<Order>> cacheHelper = new CacheHelper<List<Order>>(true);
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * Read with getArguments() in onCreate, so the fragment must be created with an arguments
	 * bundle; a missing orderType key yields 0.
	 */
	private int orderType;
	private int pageSize = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		orderType = getArguments().getInt("orderType");
		setAnalytics("订单列表");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_myorder, container, false);
		initView();
		initListener();
		initData();
		// The cache is read on every view creation, even when orders already holds a refreshed
		// list.
		showCacheData();
		if (app.isNetworkConnected()) {
			pullRefreshTool.doPullRefreshing();
		}
		return contextView;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		PullToRefreshListView pullToRefreshView = (PullToRefreshListView) contextView
				.findViewById(R.id.order_list);
		View noData = contextView.findViewById(R.id.no_data);
		if (pullRefreshTool == null) {
			// Created only when null, so a recreated view keeps the same paging state.
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		//设置无数据视图和PullToRefreshView
		pullRefreshTool.setPrimeViews(noData, pullToRefreshView);
	}

	/**
	 * 初始化listener
	 */
	private void initListener() {
		((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase().getRefreshableView()).setOnItemClickListener(this);
		// 设置刷新监听listener
		pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener(){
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
			adapter = new OrderListAdapter(getActivity(), orders);
		}
		// The adapter is kept across view recreation but attached again to the new list view.
		pullRefreshTool.setAdapter(adapter);
	}

	/**
	 * 获取缓存数据
	 */
	private void showCacheData() {
		// onRead resets only the adapter's data; orders is left as it was.
		cacheHelper.openObject("MyOrders"+orderType, new CacheHelper.CacheListener<List<Order>>() {
			@Override
			public void onRead(List<Order> object) {
				adapter.resetData(object);
				pullRefreshTool.initRefreshViews();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Order order = (Order) parent.getItemAtPosition(position);
		// Positions with no item give null, and those taps do nothing.
		if (order != null) {
			Intent intent = new Intent(activity, OrderDetailActivity.class);
			intent.putExtra("oid", order.getOid());
			activity.startActivity(intent);
		}
		
	}

	/**
	 * 刷新数据
	 */
	public void resetData() {
		// contextView is null before the view exists, so a refresh requested then is ignored.
		if (contextView != null) {
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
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
		// The URL carries page index, page size and orderType; a refresh always asks for page 1.
		String url = UserApi.getListOrderUrl(pageIndex, pageSize, orderType);
		StringRequest request = new StringRequest(0, url, listener);
		// what is handed back to the listener so refresh and load-more replies can be told apart.
		app.addRequestQueue(what, request, this);
	}

	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			// orders is replaced only by a refresh; a load more page is appended to it through the
			// adapter.
			switch (what) {
			case 1001:
				// Parsing receives pageType from the base fragment, while the cache key uses
				// orderType.
				orders = ParseUtils.parseListOrder(activity, pageType, response);
				// Only a refreshed first page is cached, for example under MyOrders3 when
				// orderType is 3.
				cacheHelper.saveObject("MyOrders"+orderType, orders);
				adapter.resetData(orders);
				pullRefreshTool.finishRefresh();
				break;
			case 1002:
				adapter.addData(ParseUtils.parseListOrder(activity, pageType, response));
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
					&& !CollectionUtils.isNonempty(orders)) {
				showCacheData();
			}
			// Other error codes show no toast.
			if(code==ERROR_NETWORK){
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}

	};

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
