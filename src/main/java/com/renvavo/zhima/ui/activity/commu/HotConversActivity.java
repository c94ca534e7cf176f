/*
 * Shows a paged list of hot topics and hands the request flow to ListRequestManager through the
 * ListRequest callbacks. resetData and loadMoreData build URLs for the "convrHot" list with page
 * size 15. onSuccess replaces the list on code 1001 and appends on 1002, and each refreshed first
 * page is cached under "HotConverList". When a refresh fails and no data is held, showCacheData
 * restores the cached list. Tapping a row opens that topic's detail screen.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.ConverAdapter;
import com.renvavo.zhima.ui.widget.ToTopButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门话题列表
 * 
 */
public class HotConversActivity extends BaseActivity implements ListRequest, AdapterView.OnItemClickListener {
	protected TextView nodataView;
	protected ToTopButton toTopButton;
	
	protected PullRefreshTool pullRefreshTool;
	protected PullToRefreshListView pullToRefreshView;
	
	protected BasicAdapter<Conversation> adapter;
	protected ListRequestManager manager;
	
	/**
	 * Used in both the tool and the URLs so the load-more page numbers line up with the server's
	 * pages.
	 */
	protected int pageSize = 15;
	
	protected List<Conversation> converlist = new ArrayList<Conversation>();
	
	/**
	 * Stores and reads the last refreshed page under the key "HotConverList".
	 */
	private CacheHelper<List<Conversation>> hotConversCacheHelper = new CacheHelper<List<Conversation>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_commu_list);
		initActionBar();
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		leftIV.setBackgroundResource(R.drawable.icon_back_gray);
		leftIV.setVisibility(View.VISIBLE);
		rightIV.setVisibility(View.GONE);
		actionbarTitle.setText("热门话题");
		
		nodataView = (TextView) findViewById(R.id.nodata);
		toTopButton = (ToTopButton) findViewById(R.id.totop_img);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_communication);
		
		pullRefreshTool = new PullRefreshTool(1, pageSize);
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}
	
	
	private void initListener(){
		// The to-top button is given the refresh tool so it can scroll its list.
		toTopButton.setListView(pullRefreshTool);
		pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
	}
	
	private void initData(){
		// Null checks keep an existing adapter and manager if this runs again.
		if (adapter == null) {
			adapter = new ConverAdapter(this, 0, converlist, false);
		}
		if (manager == null) {
			manager = new ListRequestManager(this);
		}
		// The first argument says whether data is already held; on first creation converlist is
		// empty, so it is false.
		manager.handle(CollectionUtils.isNonempty(converlist), pullRefreshTool, adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 刷新加载列表数据
	 */
	@Override
	public String resetData() {
			// Refresh always asks for page 1.
			return UserApi.getConverListUrl(app, 1, pageSize, "convrHot");
	}

	/**
	 * 加载更多列表数据
	 */
	@Override
	public String loadMoreData(int newPage) {
			return UserApi.getConverListUrl(app, newPage, pageSize, "convrHot");
	}

	/**
	 * 显示缓存
	 */
	@Override
	public void showCacheData() {
		// Reads the entry that onSuccess writes for code 1001; the adapter check avoids using it
		// before initData has created the adapter.
		hotConversCacheHelper.openObject("HotConverList", new CacheHelper.CacheListener<List<Conversation>>() {
			@Override
			public void onRead(List<Conversation> result) {
				if (adapter != null) {
					adapter.resetData(result);
				}
				pullRefreshTool.initRefreshViews();
			}
		});
	}
	@Override
	public void showDefaultData() {
	}
	
	@Override
	public void onSuccess(int what, String result) {
		// converlist is replaced only by a refresh response; load more pages are added to the
		// adapter.
		List<Conversation> list = ParseUtils.parseHotConvers(result);
		switch (what) {
		case 1001:
			converlist = list;
			adapter.resetData(converlist);
			pullRefreshTool.finishRefresh();
			// Only refresh results are cached, so the cache holds the latest first page and never
			// includes load-more pages.
			hotConversCacheHelper.saveObject("HotConverList", converlist);
			break;
		case 1002:
			adapter.addData(list);
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int errorCode, String msg) {
		// Marks a timeout for every failure, whether it came from a refresh or a load-more.
		pullRefreshTool.setTimeOut();
		if (what == 1001) {
			// Cached data is shown only when a refresh fails with nothing displayed; for example,
			// with 15 items already loaded the current list is kept.
			if (CollectionUtils.isNonempty(converlist)) {
			} else {
				showCacheData();
			}

		}
		// Only error code -3 shows the long toast; other failures are silent.
		if(errorCode == -3){
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation conver = (Conversation) parent.getItemAtPosition(position);
		// Null is skipped so a row without an item cannot open the detail screen.
		if(conver != null) {
			UIHelper.startConverDetailActivity(this , conver, false);
		}
	}
}
