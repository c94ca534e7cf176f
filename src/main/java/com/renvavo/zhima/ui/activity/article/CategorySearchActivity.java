/*
 * Shows a paged, pull-to-refresh list of articles for the subcategory id and title passed in the
 * launching intent. onCreate must run initView first, because initListener and initData both use
 * the PullRefreshTool created there. A refresh asks for page 1 under tag 1001, and load-more asks
 * for the page the tool supplies under tag 1002. The shared listener reads that tag to either
 * replace or append the adapter's data and to tell the tool which operation finished. The first
 * fetch starts automatically only when the list is empty and the network is up.
 */
package com.renvavo.zhima.ui.activity.article;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.ActAdapter;
import com.renvavo.zhima.ui.adapter.BasicAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategorySearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private BasicAdapter<Article> adapter;
	private List<Article> articles = new ArrayList<Article>();
	private int subTypeId;
	private String catName;
	/**
	 * Used both for the tool's paging and as the page size in every request URL, so the two stay
	 * in step.
	 */
	private int pageSize = 10;
	private PullRefreshTool pullRefreshTool;
	/**
	 * Never assigned here, so every request sends the int default 0 as its ordering argument.
	 */
	private int orderBy;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_category);
		subTypeId = getIntent().getExtras().getInt("subTypeId");
		catName = getIntent().getExtras().getString("catName");
		// Fixed type value sent with every search request.
		type = "action";
		initActionBar();
		initView();
		initListener();
		initData();
		// articles starts as an empty list, so on a fresh start this branch always runs; without a
		// connection only the refresh views are initialised and nothing is fetched.
		if (!CollectionUtils.isNonempty(articles)) {
			pullRefreshTool.initRefreshViews();
			if (app.isNetworkConnected()) {
				pullRefreshTool.doPullRefreshing();
			}
		}
	}

	private void initView() {
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText(catName);
		PullToRefreshListView pullToRefreshView = (PullToRefreshListView) this
				.findViewById(R.id.list_article);
		View nodataView = this.findViewById(R.id.nodata);
		// Keeps an existing tool if one was already built, so paging state is not reset.
		if (pullRefreshTool == null) {
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}

	private void initListener() {
		((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase()
				.getRefreshableView()).setOnItemClickListener(this);
		pullRefreshTool
				.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {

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

	private void initData() {
		if (adapter == null) {
			adapter = new ActAdapter(this, articles, true);
		}
		pullRefreshTool.setAdapter(adapter);
	}

	private void resetData() {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this,
					getString(R.string.network_not_connected));
			pullRefreshTool.finishRefresh();
		} else {
			// Tag 1001 makes the listener replace the adapter data and call finishRefresh.
			ayncLoadNews(1001, 1);
		}
	}

	private void loadMoreData(int pageIndex) {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this,
					getString(R.string.network_not_connected));
			pullRefreshTool.setTimeOut();
		} else {
			// Tag 1002 makes the listener append the page and call finishLoadMore.
			ayncLoadNews(1002, pageIndex);
		}
	}

	/**
	 * The what tag travels with the request and comes back in onSuccess or onError to pick the
	 * branch.
	 */
	private void ayncLoadNews(int what, int pageIndex) {
		String url = ArticleApi.getSearchCategoryUrl(app,
				String.valueOf(subTypeId), pageIndex, pageSize, type, orderBy);
		StringRequest request = new StringRequest(0, url, listener);
		app.addRequestQueue(what, request, false, this);
	}

	@Override
	protected String getAnalytics() {
		return "分类搜索结果";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Article act = (Article) parent.getItemAtPosition(position);
		if (act != null) {
			TextView titleTV = (TextView) view.findViewById(R.id.item_title);
			if (titleTV != null) {
				// The title is greyed at once on the clicked row so it looks read before the
				// adapter redraws.
				titleTV.setTextColor(Color.GRAY);
			}
			UIHelper.startActDetailActivity(this, act);
			// The read flag is set after the detail screen is started, on the same object the
			// adapter holds.
			act.setIsRead(true);
		}

	}

	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String data) {
			// From here the field refers only to the page just parsed, not to everything the
			// adapter shows.
			articles = ParseUtils.parseArticles(data);
			switch (what) {
			case 1001:
				adapter.resetData(articles);
				pullRefreshTool.finishRefresh();
				break;
			case 1002:
				adapter.addData(articles);
				pullRefreshTool.finishLoadMore();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onError(int what, int resultCode, String msg) {
			// Any failure, refresh or load-more, ends the tool's pending state the same way; only
			// result code -3 also shows a long toast.
			pullRefreshTool.setTimeOut();
			if (resultCode == -3) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}
	};
}
