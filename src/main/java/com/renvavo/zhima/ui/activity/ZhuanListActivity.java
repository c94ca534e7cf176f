/*
 * Shows the articles of one topic, the Zhuan passed in the "zhuan" extra, in a pull-to-refresh
 * list. onCreate sets up the title bar and views, adds a header when the topic has content and
 * sets the adapter, then loads the cached list and, if online, starts a refresh. A pull, a tap on
 * the title, or startup all go through resetData and ayncLoadNews to responseListener, which
 * replaces articles with a non-empty server list, saves it in the object cache and shows a "no
 * more" footer once the count passes the topic's threshold. Tapping an item opens its detail and
 * marks it read.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.b.ObjectCache;
import com.renvavo.zhima.b.CollectionUtils;
import com.renvavo.zhima.b.DisplayUtils;
import com.renvavo.zhima.b.StringUtils;
import com.renvavo.zhima.e.b.ResponseListener;
import com.renvavo.zhima.e.b.HttpRequest;
import com.renvavo.zhima.ui.a.ZhuanAdapter;
import com.renvavo.zhima.ui.widget.ZhuanHeaderView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZhuanListActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * Replaced as a whole on each successful load, never appended to.
	 */
	List<Article> articles = new ArrayList<Article>();
	String url;
	/**
	 * Footer threshold taken from the topic: with 5, six articles add the footer and five remove
	 * it.
	 */
	int noMore;

	PullToRefreshListView refreshListView;
	ListView listView;
	View loadingView;
	ZhuanAdapter adapter;
	ZhuanHeaderView headerView;
	Zhuan zhuan;

	/**
	 * Keyed by "ZhuanList" plus the topic url, so each topic has its own cached list.
	 */
	ObjectCache<List<Article>> cache = new ObjectCache<List<Article>>();

	private View noMoreView;

	private int screenWidth;

	/**
	 * Stamps the last-updated label with the current date and time, abbreviated, then reloads.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(appContext, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			resetData();
		}
	};

	/**
	 * The refresh indicator is stopped and the list revealed before the reply is checked, so an
	 * invalid reply still ends the loading state. An empty or missing list keeps the current
	 * articles and cache.
	 */
	private ResponseListener<String> responseListener = new ResponseListener<String>() {

		@Override
		public void onResponse(String response) {
			// Call onRefreshComplete when the list has been refreshed.
			refreshListView.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			if (StringUtils.isJSONInvalid(response)) {
				return;
			}
			try {
				List<Article> list = new ArrayList<Article>();
				JSONObject rootJson = new JSONObject(response);
				if (rootJson.has("articles")) {
					list = Article.parseList(rootJson.getJSONArray("articles"));
				}
				if ((list != null) && (list.size() > 0)) {
					articles.clear();
					articles.addAll(list);
					cache.save(articles, "ZhuanList" + url);
				}
				adapter.notifyDataSetChanged();
				// The footer-count checks keep at most one footer attached.
				if (articles.size() > noMore) {
					if (listView.getFooterViewsCount() == 0) {
						noMoreView = View.inflate(ZhuanListActivity.this, R.layout.layout_nomore, null);
						listView.addFooterView(noMoreView);
					}

				} else {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(noMoreView);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The callback replaces the current articles with the cached list.
	 */
	final void loadFromCache() {
		cache.openObject("ZhuanList" + url, new ObjectCache.CacheHandler<List<Article>>() {

			public void onCacheLoaded(List<Article> list) {
				articles.clear();
				articles.addAll(list);
				adapter.notifyDataSetChanged();
			}

		});

	}

	/**
	 * url is relative and is joined to ApiConfig.BASE_URL; request_code is passed straight to the
	 * queue.
	 */
	public void ayncLoadNews(int request_code) {
		String shortUrl = url;
		String newsUrl = ApiConfig.BASE_URL + shortUrl;
		HttpRequest request = new HttpRequest(0, newsUrl, responseListener);
		appContext.addRequestQueue(request_code, request, false, this);
	}

	/**
	 * Needs zhuan to be set and initTitleBar to have run, since it reads both. The list stays
	 * invisible until the first reply or the offline path in onCreate shows it, and tapping the
	 * title scrolls to the top and triggers a refresh.
	 */
	public void initView() {
		url = zhuan.getUrl();
		noMore = zhuan.getNomore();
		leftView.setVisibility(View.VISIBLE);
		titleText.setText("专题推荐");
		screenWidth = AppContext.getManagement().displayMetrics(this).widthPixels;
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = refreshListView.getRefreshableView();
		listView.setVisibility(View.INVISIBLE);
		loadingView = this.findViewById(R.id.loadingContainer);
		titleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				refreshListView.setRefreshing();
			}
		});
		refreshListView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuan_list);

		zhuan = (Zhuan) getIntent().getExtras().get("zhuan");

		initTitleBar();
		initView();

		headerView = new ZhuanHeaderView(this);

		View header = headerView.getView();
		// The header is added only for a topic with content, and before setAdapter, because older
		// platform versions reject headers added after the adapter is set.
		if (!StringUtils.isEmpty(zhuan.getContent())) {
			listView.addHeaderView(header);
		}
		// Items are as wide as the screen minus 20dp, converted to pixels.
		int itemWidth = screenWidth - DisplayUtils.dipToPx(appContext, 20.0F);
		if (adapter == null) {
			adapter = new ZhuanAdapter(this, itemWidth);
		}
		listView.setAdapter(adapter);
		// 如果当前新闻列表为空
		if (!CollectionUtils.isNonempty(articles)) {
			loadFromCache();
			if (appContext.isNetworkConnected()) {
				refreshListView.setRefreshing();
				resetData();
			} else {
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position includes the header, so the item is looked up through the parent; the null
		// check skips header and footer rows.
		Article article = (Article) parent.getItemAtPosition(position);
		if (article != null) {
			Navigator.startActDetailActivity(this, article);
			article.setIsRead(true);
		}
	}

	/**
	 * Offline, it toasts and stops the refresh indicator; otherwise it loads with code 1001, and
	 * so does a call made before refreshListView exists.
	 */
	public void resetData() {
		if ((refreshListView != null) && !appContext.isNetworkConnected()) {
			Navigator.showToastShort(this, ZhuanListActivity.this.getString(R.string.http_exception_error));
			refreshListView.onRefreshComplete();
		} else {
			ayncLoadNews(1001);
		}
	}
}
