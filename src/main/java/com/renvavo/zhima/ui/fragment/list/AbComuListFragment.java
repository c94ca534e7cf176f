/*
 * Base fragment for a pull-to-refresh list of Communication items with a to-top button. onCreate
 * makes the PullRefreshTool with 1 and a page size of 15. onCreateView inflates the list layout
 * and runs initView, initListener and initData in order. initData builds a CommuInfoListAdapter
 * once, giving it the item width, the root view and the tool, then hands the adapter to a
 * ListRequestManager whose results arrive in onSuccess and onError. onSuccess parses through the
 * subclass's parseCommunications, then replaces the rows on code 1001 or appends them on 1002.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.CommuInfoListAdapter;
import com.renvavo.zhima.ui.widget.ToTopButton;

import java.util.ArrayList;
import java.util.List;

public abstract class AbComuListFragment extends BaseListFragment implements ListRequest, AdapterView.OnItemClickListener {

	protected ListRequestManager manager;
	/**
	 * Declared as the BasicAdapter base type; initData fills it with a CommuInfoListAdapter.
	 */
	protected BasicAdapter<Communication> adapter; // 主Adapter
	protected PullRefreshTool pullRefreshTool; // 列表下拉刷新行为工具
	
	protected List<Communication> communications = new ArrayList<Communication>();// 记录列表展示的实例对象
	protected int pageSize = 15;// 每页显示条数

	protected TextView nodataView;
	protected ToTopButton toTopButton;
	protected PullToRefreshListView pullToRefreshView; // 下拉刷新列表主View

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pullRefreshTool == null)
			pullRefreshTool = new PullRefreshTool(1, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_commu_list, container, false);
		initView();
		initListener();
		initData();
		return contextView;
	}

	/**
	 * 用于子类实现的解析算法
	 */
	protected abstract List<Communication> parseCommunications(String response);

	/**
	 * 控件初始
	 */
	protected void initView() {
		nodataView = (TextView) contextView.findViewById(R.id.nodata);
		toTopButton = (ToTopButton) contextView.findViewById(R.id.totop_img);
		pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_communication);
		// Both views go to the tool, and initListener then reads the list back from it.
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
	}

	protected void initListener() {
		// The to-top button is handed the tool rather than the list view.
		toTopButton.setListView(pullRefreshTool);
		
		((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase()
				.getRefreshableView()).setOnItemClickListener(this);
	}

	protected void initData() {
		if (adapter == null){
			// The width is measured only when the adapter is first built; itemWidth is the screen
			// width less dipToPx(app, 0).
			int screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
			int itemWidth = screenWidth - DensityUtil.dipToPx(app, 0);
			// Created once, with the contextView of this first view creation, the shared
			// pullRefreshTool and the flags true and false.
			adapter = new CommuInfoListAdapter(activity, communications, itemWidth, contextView, true, false, pullRefreshTool);
		}
			
		
		if (manager == null) {
			manager = new ListRequestManager(this);
		}

		// Passes whether communications already holds rows, together with the tool and adapter the
		// manager works on.
		manager.handle(CollectionUtils.isNonempty(communications), pullRefreshTool, adapter);
	}

	protected void initRefreshViews(List<Communication> resource) {
		if (adapter != null)
			adapter.resetData(resource);
		// Resets the tool after the adapter rows, whether or not an adapter exists.
		pullRefreshTool.initRefreshViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(int what, String response) {
		// Parsed before the switch; a response with any other code is parsed and dropped.
		List<Communication> communications = parseCommunications(response);
		switch (what) {
		case 1001: {
			// The field takes the new list so the empty check in onError sees what the refresh
			// loaded.
			this.communications = communications;
			adapter.resetData(communications);
			pullRefreshTool.finishRefresh();
			break;
		}
		case 1002:
			adapter.addData(communications);
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
		// Shows cached data only for a failed 1001 request while no rows are held; code -3 below
		// also shows a toast.
		if (what == 1001 && !CollectionUtils.isNonempty(communications)) {
			showCacheData();
		}
		switch (code) {
		case -3:
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
