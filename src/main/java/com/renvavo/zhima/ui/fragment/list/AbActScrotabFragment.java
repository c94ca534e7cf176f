/*
 * Article list flow for a pull-to-refresh list, built on BaseScrotabListFragment, with the list
 * placed inside an ObservableRelativeLayout. onCreateView inflates the inside layout and runs
 * initView, initListener and initData in order. It then passes the layout and list to
 * initRLVScrollStatus. The ListRequest callbacks parse through the subclass's parseArticles and
 * either replace or append rows by request code. onError ends loading, may fall back to cached
 * data and shows a toast on code -3. Row taps are left to subclasses, as onItemClick is abstract.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.ui.adapter.EventAdapter;
import com.renvavo.zhima.ui.widget.ToTopButton;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbActScrotabFragment extends BaseScrotabListFragment implements ListRequest,
		AdapterView.OnItemClickListener {

	protected ListRequestManager manager;
	protected int itemWidth, screenWidth;
	protected int pageSize = 10;

	protected EventAdapter adapter;
	protected PullRefreshTool pullRefreshTool;
	protected List<Article> articles = new ArrayList<Article>();
	
	protected ObservableRelativeLayout obRelativeLayout;
	protected View nodataView;
	protected ToTopButton toTopButton;
	protected PullToRefreshListView pullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
		// The item width is the screen width less dipToPx(app, 0); initData passes this value to
		// the adapter.
		itemWidth = screenWidth - DensityUtil.dipToPx(app, 0);
		if (pullRefreshTool == null)
			pullRefreshTool = new PullRefreshTool(1, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_content_list_inside, container, false);
		initView();
		initListener();
		initData();
		// Runs last because it needs obRelativeLayout and pullToRefreshView, which initView
		// assigns.
		initRLVScrollStatus(obRelativeLayout, pullToRefreshView);
		return contextView;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 用于子类实现的解析算法
	 */
	protected abstract List<Article> parseArticles(String response);

	/**
	 * 控件初始
	 */
	protected void initView() {
		obRelativeLayout = (ObservableRelativeLayout) contextView.findViewById(R.id.layout_content);
		pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_article);
		nodataView = contextView.findViewById(R.id.nodata);
		// The list lookup must come before this call because the tool receives the view itself;
		// false is passed as a third argument.
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView, false);
		toTopButton = (ToTopButton) contextView.findViewById(R.id.totop_img);
	}

	/**
	 * Reads the list back from pullRefreshTool, so this depends on initView's setPrimeViews call.
	 */
	protected void initListener() {
		((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase()
				.getRefreshableView()).setOnItemClickListener(this);
	}

	/**
	 * 初始化Adapter并请求数据
	 */
	protected void initData() {
		if (adapter == null) {
			adapter = new EventAdapter(activity, itemWidth, articles);
		}

		if (manager == null) {
			manager = new ListRequestManager(this);
		}

		// Tells the manager whether rows are already held, for example true when the view is
		// rebuilt after a load.
		manager.handle(CollectionUtils.isNonempty(articles), pullRefreshTool, adapter);
	}

	/**
	 * Calls the adapter without a null check, so this must only run after initData has built it.
	 */
	protected void initRefreshViews(List<Article> resource) {
		adapter.resetData(resource);
		pullRefreshTool.initRefreshViews();
	}

	@Override
	public void onSuccess(int what, String response) {
		// Parsed before the switch; for request codes other than 1001 and 1002 the result is
		// dropped.
		List<Article> articles = parseArticles(response);
		switch (what) {
		case 1001:
			this.articles = articles;
			try {
				JSONObject object = (JSONObject) JSON.parse(response);
				// If the response is not a JSON object or the lookup throws, the trace is printed
				// and the adapter is left unchanged, but finishRefresh still runs.
				String serverTime = object.getString("serverTime");
				adapter.resetData(articles, serverTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pullRefreshTool.finishRefresh();
			break;
		case 1002:
			// Code 1002 appends to the adapter but leaves the articles field unchanged.
			adapter.addData(articles);
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
		// Falls back to cached data only when a 1001 request failed with nothing already held.
		if (what == 1001 && !CollectionUtils.isNonempty(articles)) {
			showCacheData();
		}
		switch (code) {
		// Only -3 shows the network error toast.
		case -3:
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
			break;
		}
	}

	/**
	 * Subclasses decide what a tapped row opens.
	 */
	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
