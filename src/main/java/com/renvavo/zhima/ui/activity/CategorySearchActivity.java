/*
 * Shows a paged, pull-to-refresh list of articles for one category search, using the subtype id
 * and category name from the intent extras. onCreate must run initViews before bindListeners and
 * initAdapter, because both use the PullRefreshHelper that initViews creates. Refresh asks for
 * page 1 under code 1001 and load-more asks for a given page under 1002, both through
 * requestArticles and one shared response listener. The refresh and response listener classes are
 * given this activity so they can reach its list and its package-visible methods. Tapping an
 * article row greys its title, opens its detail screen and marks it read.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.b.CollectionUtils;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.e.ApiUrls;
import com.renvavo.zhima.e.a.PullRefreshHelper;
import com.renvavo.zhima.e.b.HttpRequest;
import com.renvavo.zhima.e.b.ResponseListener;
import com.renvavo.zhima.ui.a.ActionAdapter;
import com.renvavo.zhima.ui.a.BaseArticleAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategorySearchActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * Shared with the adapter built in initAdapter; onCreate starts the first load only while this
	 * list holds no articles.
	 */
	List<Article> articles = new ArrayList<Article>();

	private PullRefreshHelper refreshHelper; // 下拉刷新辅助类
	BaseArticleAdapter<Article> categoryAdapter; // 文章列表Adapter
	private int subTypeId; // 搜索类型
	private String sortType;
	private int categoryId;
	private String categoryName; // 分类名称
	private int pageSize = 10; // 分页大小

	/**
	 * Created with this activity when the object is constructed, so every request queued by
	 * requestArticles reports to this one listener.
	 */
	ResponseListener<String> responseListener = new CategoryResponseListener(
			this);

	/**
	 * Builds the search URL from the subtype id as text, the page index, the page size of 10, the
	 * fixed sort type and categoryId. It then queues the request under requestType, so the
	 * listener can tell a refresh (1001) from a load-more page (1002).
	 */
	private void requestArticles(int requestType, int pageIndex) {
		HttpRequest request;
		String url = ApiUrls.getSearchCategoryUrl(app,
				String.valueOf(this.subTypeId), pageIndex, pageSize,
				sortType, categoryId);
		request = new HttpRequest(0, url, responseListener);
		app.addRequestQueue(requestType, request, false, this);
	}

	/**
	 * 加载更多
	 */
	final void loadMore(int pageIndex) {
		// When offline, only a toast is shown and no request is queued.
		if (!app.isNetworkConnected()) {
			Navigator.showToastShort(this, getString(R.string.net_no));
		} else {
			// 1002：加载更多请求
			requestArticles(1002, pageIndex);
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		titleBar.setVisibility(View.VISIBLE);
		titleText.setText(categoryName);

		PullToRefreshListView pullToRefreshAdapterViewBase = (PullToRefreshListView) findViewById(R.id.refresh_listView);
		View noDataView = (View) this.findViewById(R.id.no_data_layout);

		// The null check keeps the existing helper if initViews runs again.
		if (refreshHelper == null) {
			refreshHelper = new PullRefreshHelper(1, pageSize);
		}
		refreshHelper.setPrimeViews(noDataView, pullToRefreshAdapterViewBase);
	}

	/**
	 * 绑定控件事件
	 */
	private void bindListeners() {
		PullToRefreshAdapterViewBase pull = refreshHelper.getPullToRefreshAdapterViewBase();
		// Item clicks are set on the list inside the pull-to-refresh wrapper, not on the wrapper
		// itself.
		AbsListView actualListView = (AbsListView) pull.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		refreshHelper.setRefreshListener(new CategoryRefreshListener(this) );
	}

	/**
	 * 初始化ListView的adapter
	 */
	private void initAdapter() {
		if (categoryAdapter == null) {
			categoryAdapter = new ActionAdapter(this, articles, true);
		}
		refreshHelper.setAdapter(categoryAdapter);
	}

	/**
	 * 刷新分类搜索信息
	 */
	final void refreshArticles() {
		if (!app.isNetworkConnected()) {
			Navigator.showToastShort(this, getString(R.string.net_no));
			// Ends the refresh even though nothing was sent, so the pull indicator does not stay
			// open.
			refreshHelper.finishRefresh();
		} else {
			// 1001：刷新请求
			requestArticles(1001, 1);
		}
	}

	/**
	 * 标题栏文字
	 */
	@Override
	protected String getPageTitle() {
		return "分类搜索结果";
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_search);
		Bundle b = getIntent().getExtras();
		this.subTypeId = b.getInt("subTypeId");
		this.categoryName = b.getString("catName");
		this.sortType = "action";

		initTitleBar();
		initViews();
		bindListeners();
		initAdapter();
		// First load: when the list is empty, the helper prepares its refresh views, and a pull
		// refresh starts only if the network is up.
		if (!CollectionUtils.isNonempty(articles)) {
			refreshHelper.initRefreshViews();
			if (app.isNetworkConnected()) {
				refreshHelper.doPullRefreshing();
			}
		}
	}

	/**
	 * 点击进入详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the parent's adapter rather than indexing articles, because the
		// position can count header rows.
		Article a = (Article) parent
				.getItemAtPosition(position);
		if (a != null) {
			TextView tv = (TextView) view.findViewById(R.id.title_txt);
			if (tv != null) {
				// Greys the title at once as a read marker; rows without a title_txt view are left
				// unchanged.
				tv.setTextColor(Color.GRAY);
			}
			Navigator.startActDetailActivity(this, a);
			a.setIsRead(true);
		}
	}

}
