/*
 * Shows a paged, pull-to-refresh list of nearby users. The activity gives page URLs through
 * resetData and loadMoreData to the ListRequestManager it creates. It then gets parsed results in
 * onSuccess, where what 1001 replaces the list and 1002 appends a page. Refresh results are cached
 * under "NearUserList", and a failed refresh with nothing loaded falls back to that cache.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.TalentListAdapter;
import com.renvavo.zhima.ui.widget.ToTopButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 * 
 */
public class NearUsersActivity extends BaseActivity implements ListRequest, AdapterView.OnItemClickListener {

	/**
	 * Page size shared by PullRefreshTool and both URL builders.
	 */
	protected int pageSize = 15;
	protected List<User> users = new ArrayList<User>();
	protected BasicAdapter<User> adapter;
	protected PullRefreshTool pullRefreshTool;
	protected ToTopButton toTopButton;
	protected PullToRefreshListView pullToRefreshView;
	protected TextView nodataView;
	private CacheHelper<List<User>> nearUsersCacheHelper = new CacheHelper<List<User>>();
	protected ListRequestManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_commu_list);
		initActionBar();
		initView();
		initListener();
		initData();
	}

	private void initView() {
		leftIV.setBackgroundResource(R.drawable.icon_back_gray);
		leftIV.setVisibility(View.VISIBLE);
		rightIV.setVisibility(View.GONE);
		actionbarTitle.setText("附近的人");
		nodataView = (TextView) findViewById(R.id.nodata);
		toTopButton = (ToTopButton) findViewById(R.id.totop_img);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_communication);
		pullRefreshTool = new PullRefreshTool(1, pageSize);
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}

	private void initListener() {
		toTopButton.setListView(pullRefreshTool);
		pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
	}

	private void initData() {
		if (adapter == null) {
			adapter = new TalentListAdapter(this, users);
		}
		if (manager == null) {
			manager = new ListRequestManager(this);
		}
		// The first argument reports whether rows are already loaded; at startup users is empty,
		// so it is false.
		manager.handle(CollectionUtils.isNonempty(users), pullRefreshTool, adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String resetData() {
		// A refresh always asks for page 1 of the "nearby" list.
		return UserApi.getTalentListUrl(TokenUtils.getUser().getUserId(), 1, pageSize, "nearby");
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getTalentListUrl(TokenUtils.getUser().getUserId(), pageIndex, pageSize, "nearby");

	}

	@Override
	public void showCacheData() {
		// Same key that onSuccess uses to save refreshed results.
		nearUsersCacheHelper.openObject("NearUserList", new CacheHelper.CacheListener<List<User>>() {

			@Override
			public void onRead(List<User> users) {
				if (adapter != null) {
					adapter.resetData(users);

				}
				// Runs whether or not the adapter exists, so the refresh views are reset after
				// each cache read.
				pullRefreshTool.initRefreshViews();

			}
		});
	}

	@Override
	public void showDefaultData() {

	}

	@Override
	public void onSuccess(int what, String response) {
		// Only a refresh replaces users; the adapter keeps that list and appends load-more pages
		// to it, so onError tests every shown row.
		switch (what) {
		case 1001:
			users = ParseUtils.parseFollower(response);
			adapter.resetData(users);
			pullRefreshTool.finishRefresh();
			// 缓存数据
			nearUsersCacheHelper.saveObject("NearUserList", users);
			break;
		case 1002:
			adapter.addData(ParseUtils.parseFollower(response));
			pullRefreshTool.finishLoadMore();
			break;
		default:
			break;
		}

	}

	@Override
	public void onError(int what, int code, String message) {
		// Runs on every error, before the cache fallback and the toast.
		pullRefreshTool.setTimeOut();
		// 是否显示缓存数据
		if (what == 1001 && !CollectionUtils.isNonempty(users)) {
			// 尝试读取缓存信息
			showCacheData();
		}
		// 请求数据异常时显示提示信息
		if (code == RequestListener.ERROR_NETWORK) {
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));

		}
	}

}
