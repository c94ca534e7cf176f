/*
 * Lists the articles of one topic (Zhuan) passed in the "zhuan" extra, whose URL is both the
 * request path and the cache key. On create the cached list is shown first and, when online, a
 * fresh request with code 1001 follows; pull-to-refresh runs the same request. A successful
 * response is parsed into both the article list and an updated topic, which fills the header
 * button, and the list is saved back to the cache. On error with nothing loaded, the cached list
 * is shown again.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.EventAdapter;
import com.renvavo.zhima.ui.widget.TopTextButton;

import java.util.ArrayList;
import java.util.List;

public class ZhuanListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Zhuan zhuan;
	private String getUrl;

	private PullToRefreshListView pullToRefreshView;
	private ListView articleLV;
	/**
	 * Passed to EventAdapter at creation; later data goes in through adapter.resetData.
	 */
	private List<Article> articleList = new ArrayList<Article>(0);//adapter传值用
	private List<Article> articles = new ArrayList<Article>();

	private EventAdapter adapter;

	private TopTextButton topTextBtn;
	private View nodataView; // 用于判断

	private int nomore;
	private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>(); // 缓存帮助类
	private View view;
	
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_content_list);
		//获取传送过来的专题
		Intent intent = getIntent();
		// zhuan must be read before initView, which takes the URL and nomore value from it.
		zhuan = (Zhuan) intent.getExtras().get("zhuan");
		initActionBar();
		initView();//必须先于initListener初始化view
		initListener();
		initData();
		// articles starts empty, so on create this branch runs: cache first, then a network
		// refresh when connected.
		if (!CollectionUtils.isNonempty(articles)) {
			showCacheData();
			if (app.isNetworkConnected()) {
				pullToRefreshView.setRefreshing();
				resetData();
			}
		}
	}

	public void initView() {
		
		getUrl = zhuan.getUrl();
		nomore = zhuan.getNomore();
		
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("专题推荐");

		screenWidth = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;
		
		// 1.得到ListView
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_article);
		articleLV = pullToRefreshView.getRefreshableView();
		// The list stays invisible until cached data or the first successful 1001 response makes it visible.
		articleLV.setVisibility(View.INVISIBLE);

		nodataView = findViewById(R.id.nodata);
		
		topTextBtn = new TopTextButton(this);
		view = topTextBtn.getView();
		// The header button is added only when the topic has a title.
		if(!StringUtils.isEmpty(zhuan.getTitle())){
			articleLV.addHeaderView(view);
		}

	}

	public void initListener() {
		actionbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleLV.setSelection(0);
            }
        });

		articleLV.setOnItemClickListener(this);

		//刷新监听
		pullToRefreshView.setOnRefreshListener(refreshListener);
	}
	
	// 刷新事件
		private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pullToRefreshView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
				// 加载新数据
				resetData();
			}
		};
	
	// 2.2.1 加载有缓存数据
	private void initData() {

		if (adapter == null) {
			int itemWidth = screenWidth-DensityUtil.dipToPx(app,0f);
			adapter = new EventAdapter(this, itemWidth,articleList);
		}
		articleLV.setAdapter(adapter);
	}

	// 2.2.2 展示缓存数据
	private void showCacheData() {
		cacheHelper.openObject("ZhuanList" + getUrl,
				new CacheHelper.CacheListener<List<Article>>() {

					@Override
					public void onRead(List<Article> cacheList) {
						
						// The no-data view appears only when the cache is empty and zhuan is null,
						// which after create can happen once a response parsed no topic; otherwise
						// the cached list is shown, even if empty.
						if (!CollectionUtils.isNonempty(cacheList)
								&& zhuan == null) {
							nodataView.setVisibility(View.VISIBLE);
						} else {
							nodataView.setVisibility(View.GONE);
							adapter.resetData(cacheList);
							articleLV.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	// 2.2.3 加载新数据
	public void resetData() {

		// Offline, the refresh spinner is stopped at once, since no request will end it.
		if (pullToRefreshView != null && !app.isNetworkConnected()) {
			UIHelper.showToastShort(this,getString(R.string.network_not_connected));
			pullToRefreshView.onRefreshComplete();
		} else {
			ayncLoadNews(1001);
		}
	}

	// 2.3.1 ayncLoadNews
	public void ayncLoadNews(final int requestCode) {
		String url = Constants.API_ROOT + getUrl;
		StringRequest request = new StringRequest(0, url, listener);
		app.addRequestQueue(requestCode, request, false, this);
	}

	// 2.3.2 请求后台监听
	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {

			// One response is parsed twice, once for the articles and once for the topic, and
			// zhuan is replaced by the result, null included.
			articles = ParseUtils.parseArticles(response);
			zhuan = ParseUtils.parseZhuan(response);
			pullToRefreshView.onRefreshComplete();

			if (articles == null) {
				UIHelper.showToastShort(ZhuanListActivity.this.app, "服务器错误，请稍后再试");

			} else {
				//新数据集合
				if (zhuan == null) {
					UIHelper.showToastShort(ZhuanListActivity.this.app, "服务器错误，请稍后再试");
				} else {
					nomore = zhuan.getNomore();
					switch (what) {
					case 1001:

						topTextBtn.setView(zhuan, nomore);
						
						 // Saved under the same key showCacheData reads, so the next launch starts
						 // from this list.
						 cacheHelper.saveObject("ZhuanList" + getUrl, articles);
						 
						pullToRefreshView.onRefreshComplete();
						if (!CollectionUtils.isNonempty(articles)) {
							adapter.resetData(articles);
							nodataView.setVisibility(View.VISIBLE);
						} else {
							adapter.resetData(articles);
							articleLV.setSelection(0);
							nodataView.setVisibility(View.GONE);
						}
						articleLV.setVisibility(View.VISIBLE);
						break;
						
					}

				}
			}

		}

		@Override
		protected void onError(int what, int code, String message) {
			pullToRefreshView.onRefreshComplete();
			
			// When a refresh fails and nothing has loaded, the cache is shown again so the screen
			// is not left blank.
			if (what == 1001 && !CollectionUtils.isNonempty(articles)) {
				showCacheData();
			}

			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}

	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击的只能是ListView
		// A tap on the header row returns null here, since the header was added without data, so
		// only article rows open a detail screen.
		Article act = (Article)parent.getItemAtPosition(position);
		if (act != null) {
			UIHelper.startActDetailActivity(this, act);
			act.setIsRead(true);
		}
	}

}
