/*
 * Shows a keyword search over articles of type "action" and lets the user pick one to return to
 * the calling screen. Each edit of the search box stores the keyword and requests page 1 under
 * code 1001. Pull-down repeats page 1 and load-more fetches later pages under code 1002, both with
 * the stored keyword. The shared listener replaces or extends the adapter's data depending on that
 * code. A tapped article is sent back as the "article" extra and the screen closes.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.ActSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class StrategyActActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullRefreshTool pullRefreshTool;
	private PullToRefreshListView pullToRefreshView;
	private ActSimpleAdapter adapter;
	private EditText editText;
	private String title;
	// 一页显示加条数据
	private int pageSize = 20;
	private int pageIndex = 1;
	private List<Article> actlist = new ArrayList<Article>();

	/**
	 * Request code 1001 is a first-page load that replaces the list; 1002 is a later page that is
	 * appended. On error the matching refresh or load-more state is finished and the message shown.
	 */
	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {

			case 1001:
				actlist = ParseUtils.parseArticles(response);
				adapter.resetData(actlist);
				pullRefreshTool.finishRefresh();
				break;
			case 1002:
				List<Article> actList = ParseUtils.parseArticles(response);
				adapter.addData(actList);
				pullRefreshTool.finishLoadMore();
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			if (what == 1001) {
				pullRefreshTool.finishRefresh();
			} else if (what == 1002) {
				pullRefreshTool.setTimeOut();
			}
			Toast.makeText(StrategyActActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stragery_act_search);
		// Order matters: initListener needs the list and edit views found in initView. The
		// listener's callbacks use the adapter made in initData, which exists before any request
		// because requests start only from user input.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		rightTV.setText("取消");
		rightParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbarTitle.setText("关联活动");
		if (pullRefreshTool == null) {
			// The null check keeps the tool from being recreated if initView runs again.
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.conver_search_list);
		pullRefreshTool.setPrimeViews(null, pullToRefreshView, false);
		editText = (EditText) findViewById(R.id.search_keyword);
	}

	private void initListener() {
		pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
		pullRefreshTool
				.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
					@Override
					public void onRefresh() {
						// Refresh always asks for page 1 with the last typed keyword. Before any
						// edit, title is null.
						ayncLoad(1001, 1, title);
					}

					@Override
					public void onLoadMore(int pageIndex) {
						ayncLoad(1002, pageIndex, title);
					}
				});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The keyword is kept in a field so later pull-to-refresh and load-more requests
				// search for the same text.
				title = s.toString();
				pullRefreshTool.initRefreshViews();
				// Every text change, including clearing the box, starts a new page-1 request.
				// There is no delay between keystrokes, so typing "abc" sends three requests.
				ayncLoad(1001, 1, s.toString());
			}
		});
	}

	private void initData() {
		int widthPixels = ActivitysManagement.getManagement().displayMetrics(
				StrategyActActivity.this).widthPixels
				- DensityUtil.dipToPx(app, 0.0F);
		adapter = new ActSimpleAdapter(this, actlist);
		pullRefreshTool.setAdapter(adapter);
	}

	/**
	 * 异步加载页面
	 **/
	private void ayncLoad(int what, int pageIndex, String title) {
		// The URL combines the keyword, the page number, the shared page size, the fixed type
		// "action" and 0.
		String url = ArticleApi.getSearchUrl(app, title, pageIndex, pageSize,
				"action", 0);
		StringRequest request = new StringRequest(
				0, url,
				listener);
		// The request code is handed to the queue with the listener, which is how onSuccess and
		// onError tell first-page loads from appended pages.
		app.addRequestQueue(what, request, false, listener);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long item) {
		// Only a non-null Article row finishes the screen. -1 is Activity.RESULT_OK, so the caller
		// receives the article as a successful result.
		Article comment = (Article) adapterView.getItemAtPosition(position);
		if (comment != null) {
			Intent it = new Intent();
			it.putExtra("article", comment);
			setResult(-1, it);
			finish();
		}
	}
}
