/*
 * Shows the signed-in user's partner posts as a pull-to-refresh list, paged 15 items at a time. As
 * a ListRequest it supplies the URL for page one and for any later page. ListRequestManager is
 * handed the adapter and the PullRefreshTool in initData. Responses tagged 1001 replace the
 * adapter rows, end the refresh and save the rows to cache. Responses tagged 1002 append rows and
 * end the load-more. Tapping a row opens that item's URL in a web page.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Yueban;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.PartnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyPartnerActivity extends BaseActivity implements ListRequest, AdapterView.OnItemClickListener{
	
	/**
	 * Page size shared by both request URLs and the PullRefreshTool, so each page request asks for
	 * 15 items.
	 */
	private int pageSize = 15;

	protected ListRequestManager manager;
	private PullRefreshTool pullRefreshTool;
	protected PullToRefreshListView pullToRefreshView;
	private TextView nodataView;
	private CacheHelper<List<Yueban>> yueBanCacheHelper = new CacheHelper<List<Yueban>>(true);
	
	private PartnerAdapter adapter;
	
	private List<Yueban> yuebanList = new ArrayList<Yueban>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_content_list);
		
		// initView must run first: it creates pullRefreshTool and finds the list view, which
		// initData passes to the manager and initListener uses.
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		initActionBar();
		actionbarTitle.setText("我的约伴");
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		
		nodataView = (TextView) findViewById(R.id.nodata);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_article);
		
		if(pullRefreshTool == null){
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}
	
	private void initData(){
		if(adapter == null){
			adapter = new PartnerAdapter(MyPartnerActivity.this, yuebanList);
		}
		if(manager == null){
			manager = new ListRequestManager(this);
		}
		// On a fresh screen yuebanList is still empty, so false is passed here.
		manager.handle(CollectionUtils.isNonempty(yuebanList), pullRefreshTool, adapter);
	}
	
	private void initListener(){
		pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

	@Override
	public String resetData() {
		return UserApi.getMyPartnerUrl(1, pageSize, TokenUtils.getUser().getUserId());
	}

	@Override
	public String loadMoreData(int pageIndex) {
		// Same endpoint as resetData with a caller-chosen page; for example loadMoreData(3) builds
		// the URL for page 3 with size 15 for the current user.
		return UserApi.getMyPartnerUrl(pageIndex, pageSize, TokenUtils.getUser().getUserId());
	}
	
	@Override
	public void showCacheData() {
		// The key must match the one saved in onSuccess on a refresh, or cached rows are never
		// found.
		yueBanCacheHelper.openObject("YuebanPubList", new CacheHelper.CacheListener<List<Yueban>>() {
			@Override
			public void onRead(List<Yueban> yueban) {
				if(adapter != null)	{
					adapter.resetData(yueban);
				}
				pullRefreshTool.initRefreshViews();
			}
		});
	}

	@Override
	public void showDefaultData() {}
	
	@Override
	public void onSuccess(int what, String response) {
		// Parsed before the switch, so both cases use the same list and the field is overwritten
		// for either code.
		yuebanList = ParseUtils.parseMyPartner(response);
		
		switch (what) {
		case 1001:
			adapter.resetData(yuebanList);
			pullRefreshTool.finishRefresh();
			// Only a refresh is cached, so the cache holds the first page as last received.
			yueBanCacheHelper.saveObject("YuebanPubList", yuebanList);
			break;
		case 1002:
			adapter.addData(yuebanList);
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the ListView's own adapter, so any header rows are
		// counted; a null item means nothing is opened.
		Yueban yueban = (Yueban) parent.getItemAtPosition(position);
		if(yueban != null){
			String url = yueban.getUrl();
			UIHelper.startWebToYuebanActivity(this, "约伴", url);
		}
	}
	
}
