/*
 * Shows the comments of the article passed as the "article" extra, six per page ordered by "time",
 * with pull-to-refresh and load-more. On start it fills the list from the cache entry "Comments"
 * plus the article id and then refreshes if online. A refresh (REFRESH_RESULTS) fetches page 1,
 * replaces the list, saves it to the cache, updates the adapter's total count and sends it out in
 * a "CommentSuccess" broadcast. Load-more (LOAD_MORE_RESULTS) appends a page. If a refresh fails
 * while the comment list is still empty, the cache is shown again. Tapping either compose view
 * opens the post screen only when isLogin passes.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.CommentApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情页面
 * 
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private Article article;// 文章
	private List<Comment> comments = new ArrayList<Comment>(0);
	private String aid;
	private int commentCount;
	private TextView commentTV;
	private View postCommentView;
	private View noCommentIV;
	private CommentAdapter adapter;
	private PullRefreshTool pullRefreshTool;
	/**
	 * Passed both to the tool and to each comments URL so page numbering matches the server's
	 * pages.
	 */
	private int pageSize = 6;
	private String orderBy = "time";
	/**
	 * These request tags come back in the listener to tell a first-page refresh from an appended
	 * page.
	 */
	private static final int REFRESH_RESULTS = 1001;
	private static final int LOAD_MORE_RESULTS = 1002;

	/**
	 * Cache entries are keyed per article, so each article keeps its own saved first page.
	 */
	CacheHelper<List<Comment>> cacheHelper = new CacheHelper<List<Comment>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_activity_comment);
		article = (Article) getIntent().getExtras().getSerializable("article");
		aid = article.getAid();
		initActionBar();
		initView();
		initListener();
		initData();
		// comments starts empty, so on a fresh start cached data is shown first and a network
		// refresh is started on top of it when connected.
		if (!CollectionUtils.isNonempty(comments)) {
			showCacheData();
			if (app.isNetworkConnected()) {
				pullRefreshTool.doPullRefreshing();
			}
		}

	}

	private void initView() {
		leftIV.setBackgroundResource(R.drawable.icon_back_gray);
		leftIV.setVisibility(View.VISIBLE);
		rightIV.setVisibility(View.GONE);
		actionbarTitle.setText("评论详情");
		PullToRefreshListView pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_comment);
		noCommentIV = findViewById(R.id.no_comment);
		postCommentView = findViewById(R.id.post_comment);
		commentTV = (TextView) findViewById(R.id.comment_tv);
		if (pullRefreshTool == null) {
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		pullRefreshTool.setPrimeViews(noCommentIV, pullToRefreshView);
	}

	private void initListener() {
		commentTV.setOnClickListener(this);
		postCommentView.setOnClickListener(this);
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
			adapter = new CommentAdapter(this, app, this, comments);
		}
		pullRefreshTool.setAdapter(adapter);
	}

	/**
	 * The cached list goes straight to the adapter; the comments field is not updated, so it stays
	 * empty until a refresh succeeds.
	 */
	private void showCacheData() {
		cacheHelper.openObject("Comments" + aid,
				new CacheHelper.CacheListener<List<Comment>>() {
					@Override
					public void onRead(List<Comment> cachedComments) {
						adapter.resetData(cachedComments);
						pullRefreshTool.initRefreshViews();
					}
				});
	}

	/**
	 * On no network the refresh is ended at once with a toast, so the spinner does not hang.
	 */
	public void resetData() {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this,
					getString(R.string.network_not_connected));
			pullRefreshTool.finishRefresh();
		} else {
			String url = CommentApi.getCommentsUrl(app, 1, pageSize, aid,
					orderBy);
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(REFRESH_RESULTS, request, false, this);
		}
	}

	/**
	 * pageIndex comes from the tool; without a connection setTimeOut ends the pending load.
	 */
	private void loadMoreData(int pageIndex) {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this,
					getString(R.string.network_not_connected));
			pullRefreshTool.setTimeOut();
		} else {
			String url = CommentApi.getCommentsUrl(app, pageIndex, pageSize,
					aid, orderBy);
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(LOAD_MORE_RESULTS, request, false, this);
		}
	}

	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String data) {
			// Reassigned only by a refresh; a load-more page is appended to it through the
			// adapter, so the emptiness check in onError looks at the whole list.
			switch (what) {

			case REFRESH_RESULTS:
				comments = ParseUtils.parseComments(data);
				commentCount = ParseUtils.parseCommentCounts(data);
				// The total count parsed from the same response is announced in a broadcast with
				// action "CommentSuccess" and extra "commentCount".
				Intent in = new Intent("CommentSuccess");
				in.putExtra("commentCount", commentCount);
				sendBroadcast(in);
				// Only refresh results are cached, so the cache always holds the latest first
				// page, never appended pages.
				cacheHelper.saveObject("Comments" + aid, comments);
				// The adapter gets the total count and the fresh first page together, replacing
				// what it showed.
				adapter.setCommentCountToReset(commentCount, comments);
				pullRefreshTool.finishRefresh();
				break;
			case LOAD_MORE_RESULTS:
				adapter.addData(ParseUtils.parseComments(data));
				pullRefreshTool.finishLoadMore();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onError(int what, int resultCode, String msg) {
			pullRefreshTool.setTimeOut();
			// A failed refresh with nothing yet fetched falls back to the cache; a failed
			// load-more leaves the list as is.
			if (what == REFRESH_RESULTS) {
				if (!CollectionUtils.isNonempty(comments)) {
					showCacheData();
				}
			}
			// Result code -3 gets a long toast; other codes only end the pending state.
			if (resultCode == -3) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both compose views lead to the same post screen, and only when isLogin returns true.
		if (app.isLogin(this)) {
			switch (v.getId()) {
			case R.id.post_comment:
			case R.id.comment_tv:
				UIHelper.startCommentPostActivity(this, article);
				break;
			default:
				break;
			}
		}
	}
}
