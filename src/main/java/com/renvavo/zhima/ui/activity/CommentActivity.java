/*
 * Lists the comments of one article, passed in as a serialized Article, six per page sorted by
 * time, with a reply bar that opens the post screen for logged-in users. onCreate sets up the
 * title, views, listeners and adapter in that order. When the comment list is empty, it first asks
 * ObjectCache for the list stored under "Comments" plus the article id, then starts a pull refresh
 * if online. resetData fetches page 1 under code 1001 and loadComments fetches later pages under
 * 1002, both through the single CommentResponseListener. That listener, the refresh listener and
 * the cache callback each receive this activity.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.b.CollectionUtils;
import com.renvavo.zhima.b.ObjectCache;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.e.CommentApi;
import com.renvavo.zhima.e.a.PullRefreshHelper;
import com.renvavo.zhima.e.b.HttpRequest;
import com.renvavo.zhima.e.b.ResponseListener;
import com.renvavo.zhima.ui.a.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements OnClickListener {
	/**
	 * 下拉刷新助手
	 */
	PullRefreshHelper refreshHelper;
	String articleId;
	CommentAdapter commentAdapter;

	private Article article;
	private TextView commentButton;
	int commentCountValue;
	/**
	 * Starts empty and is shared with the adapter; the response and cache helpers fill it through
	 * this activity.
	 */
	List<Comment> comments = new ArrayList<Comment>(0);
	/**
	 * The same size goes into every comments URL and into the PullRefreshHelper.
	 */
	private int pageSize = 6; // 每页展示内容
	private String sortOrder = "time"; // sortOrder为time是按照时间进行排序

	 ObjectCache<List<Comment>> commentCache = new ObjectCache<List<Comment>>();
	ResponseListener<String> responseListener = new CommentResponseListener(this);

	private View bottomView;
	private View postView;

	/**
	 * Load-more path: unlike resetData, the offline branch here shows the toast without calling
	 * finishRefresh.
	 */
	final void loadComments(int pageIndex) {
		if (!app.isNetworkConnected()) {
			Navigator.showToastShort(this, getString(R.string.net_no));
		} else {
			String url = CommentApi.getCommentsUrl(app, pageIndex, pageSize,
					articleId, sortOrder);
			HttpRequest request;
			request = new HttpRequest(0, url, responseListener);
			// 1002：加载更多请求
			app.addRequestQueue(1002, request, false,
					this);
		}
	}

	private void initViews() {
		titleBar.setBackgroundResource(R.drawable.icon_title_top);
		titleBar.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.GONE);
		titleText.setText("评论详情");
		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.comment_refresh_listView);
		bottomView = (View) this.findViewById(R.id.empty_layout);
		postView = (View) this.findViewById(R.id.relative_reply);
		commentButton = (TextView) this.findViewById(R.id.text_reply);
		// Creates the helper only once, so a repeat call reuses it.
		if (refreshHelper == null) {
			refreshHelper = new PullRefreshHelper(1, pageSize);
		}
		refreshHelper.setPrimeViews(bottomView, refreshListView);
	}

	private void bindListeners() {
		commentButton.setOnClickListener(this);
		// The reply text and its surrounding layout both lead to the same onClick branch.
		postView.setOnClickListener(this);
		refreshHelper.setRefreshListener(new CommentRefreshListener(this));
	}

	private void initAdapter() {
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(this, app, this, comments);
		}
		refreshHelper.setAdapter(commentAdapter);
	}

	/**
	 * The key includes the article id, so each article's comments are cached apart.
	 */
	final void loadCache() {
		commentCache.openObject("Comments" + articleId,
				new CommentCacheCallback(this));
	}

	@Override
	public void onClick(View v) {
		// The login check comes before the id switch, so every click routed here needs a session.
		if (!app.isLogin()) {
			Navigator.showToastShort(app, "您的操作需要先登录！");
			Navigator.startLoginActivity(CommentActivity.this);
			return;
		}
		switch (v.getId()) {
		case R.id.text_reply:
		case R.id.relative_reply:
			Navigator.startCommentPostActivity(this, article);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);

		// Requires a serialized Article under the "article" extra; its id keys both the requests
		// and the cache.
		article = (Article) getIntent().getExtras().getSerializable("article");
		this.articleId = article.getAid();
		
		initTitleBar();
		initViews();
		bindListeners();
		initAdapter();
		if (!CollectionUtils.isNonempty(comments)) {
			// Cached comments are requested before the network refresh is started.
			loadCache();
			if (app.isNetworkConnected()) {
				refreshHelper.doPullRefreshing();
			}
		}
	}

	/**
	 * Refresh path: always asks for page 1, and when offline it closes the pull refresh, since no
	 * response will arrive to close it.
	 */
	public void resetData() {
		if (!app.isNetworkConnected()) {
			Navigator.showToastShort(this, getString(R.string.net_no));
			refreshHelper.finishRefresh();
		} else {
			String url = CommentApi.getCommentsUrl(app, 1, pageSize, articleId,
					sortOrder);
			HttpRequest request;
			request = new HttpRequest(0, url, responseListener);
			// 1001：刷新请求
			app.addRequestQueue(1001, request, false,
					this);
		}

	}

}
