/*
 * Base fragment for a pull-to-refresh list of Article items. onCreate works out the item width and
 * makes the PullRefreshTool. onCreateView inflates the layout and runs initView, initListener and
 * initData in that order, and initData hands the tool and an EventAdapter to a ListRequestManager.
 * Results come back through the ListRequest callbacks: onSuccess parses the response with the
 * subclass's parseArticles, then replaces or appends the adapter's rows depending on the request
 * code. onError ends the tool's loading state, may fall back to cached data and shows a toast for
 * one error code. Tapping a row opens a detail screen chosen by the article's category flag.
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

import java.util.ArrayList;
import java.util.List;

public abstract class AbActListFragment extends BaseListFragment implements ListRequest, AdapterView.OnItemClickListener {

	protected ListRequestManager manager;
	protected int itemWidth, screenWidth;
	/**
	 * Rows requested per load, passed along with 1 to the PullRefreshTool constructor in onCreate,
	 * so a subclass must change it before onCreate runs.
	 */
	protected int pageSize = 10;


	protected EventAdapter adapter;
	protected PullRefreshTool pullRefreshTool;
	/**
	 * Starts empty so initData can build the adapter on it; a 1001 success replaces it with the
	 * parsed list.
	 */
	protected List<Article> articles = new ArrayList<Article>();
	
	protected View nodataView;
	protected ToTopButton toTopButton;
	protected PullToRefreshListView pullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
		// The item width leaves a 10 dp margin off the screen width. If dipToPx returns 30 on a
		// 1080-pixel screen, itemWidth is 1050.
		itemWidth = screenWidth - DensityUtil.dipToPx(app, 10);
		// A tool that already exists is kept rather than replaced.
		if (pullRefreshTool == null)
			pullRefreshTool = new PullRefreshTool(1, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_content_list, container, false);
		// initView must run first because it hands the no-data and list views to pullRefreshTool,
		// and initListener then reads the list back from it. initData builds the adapter and
		// starts loading last.
		initView();
		initListener();
		initData();
		return contextView;
	}

	/**
	 * 用于子类实现的解析算法
	 */
	protected abstract List<Article> parseArticles(String response);

	/**
	 * 控件初始
	 */
	protected void initView() {
		nodataView = contextView.findViewById(R.id.nodata);
		toTopButton = (ToTopButton) contextView.findViewById(R.id.totop_img);
		pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_article);
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}

	protected void initListener() {
		toTopButton.setListView(pullRefreshTool);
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

		// The first argument tells the manager whether rows are already held; on a view rebuilt
		// after data loaded, it is true.
		manager.handle(CollectionUtils.isNonempty(articles), pullRefreshTool, adapter);
	}

	/**
	 * Swaps the adapter's rows for resource (skipped if initData has not built the adapter yet),
	 * then resets the tool's refresh views.
	 */
	protected void initRefreshViews(List<Article> resource) {
		if (adapter != null)
			adapter.resetData(resource);
		pullRefreshTool.initRefreshViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(int what, String response) {
		// Parsing happens before the switch, so a response with any other request code is parsed
		// and then dropped.
		List<Article> articles = parseArticles(response);
		switch (what) {
		case 1001:
			// Stores the new list in the field so onError's empty check and a later initData see
			// the refreshed rows.
			this.articles = articles;
			try {
				// serverTime is read from the raw JSON. If the cast or lookup throws, the trace is
				// printed and the adapter keeps its old rows, but finishRefresh below still runs.
				JSONObject object = (JSONObject) JSON.parse(response);
				String serverTime = object.getString("serverTime");
				adapter.resetData(articles, serverTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pullRefreshTool.finishRefresh();
			break;
		case 1002:
			// Code 1002 appends the parsed page to the adapter without touching the articles
			// field.
			adapter.addData(articles);
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
		// Cached data is shown only when a 1001 request failed while no rows are held, so a failed
		// 1002 load leaves the list as it is.
		if (what == 1001 && !CollectionUtils.isNonempty(articles)) {
			showCacheData();
		}
		switch (code) {
		// Only code -3 gets a toast; other codes end silently after the steps above.
		case -3:
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row through the list's own adapter, so positions count any header rows. A null
		// item means the tap hit a row with no Article, and it is ignored.
		Article act = (Article) parent.getItemAtPosition(position);
		if (act == null)
			return;
		// Sets the read flag on the item before opening a screen. A flag of exactly "act" opens
		// the activity detail; any other value opens the place detail.
		act.setIsRead(true);
		if (act.getCatFlag().equals("act"))
			UIHelper.startActDetailActivity(activity, act);
		else
			UIHelper.startPlaceDetailActivity(activity, act);
	}

}
