/*
 * Base fragment for a Communication list inside an ObservableRelativeLayout, built on
 * BaseScrotabListFragment. The layout is inflated only while contextView is still null. After
 * that, initView, initListener and initData run, and initRLVScrollStatus is given the layout and
 * list. initData builds a CommuInfoListAdapter once from toShowFollowTV and isMyCommu and hands
 * it, with pullRefreshTool, to a ListRequestManager. onSuccess replaces rows on code 1001 or
 * appends them on 1002 after the subclass's parseCommunications. onError ends loading, may show
 * cached data and shows a toast on code -3.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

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
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbComuScortabFragment extends BaseScrotabListFragment implements ListRequest, AdapterView.OnItemClickListener {

	protected ListRequestManager manager;
	protected BasicAdapter<Communication> adapter; // 主Adapter
	protected PullRefreshTool pullRefreshTool; // 列表下拉刷新行为工具
	
	protected ObservableRelativeLayout obRelativeLayout;
	protected List<Communication> communications = new ArrayList<Communication>();// 记录列表展示的实例对象
	protected int pageSize = 15;// 每页显示条数
	/**
	 * Read only when initData first builds the adapter, so a subclass must set these before its
	 * first onCreateView.
	 */
	protected boolean toShowFollowTV = true, isMyCommu = false;

	protected View nodataView;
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
		// The root is inflated once and reused, but the view lookups, the listener and the manager
		// call below are redone on every call.
		if(contextView == null)
			contextView = inflater.inflate(R.layout.fragment_commu_list_inside, container, false);
		initView();
		initListener();
		initData();
		// Called after initView has found both views it needs.
		initRLVScrollStatus(obRelativeLayout, pullToRefreshView);
		return contextView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 用于子类实现的解析算法
	 */
	protected abstract List<Communication> parseCommunications(String response);

	/**
	 * 控件初始
	 */
	private void initView() {
		obRelativeLayout = (ObservableRelativeLayout) contextView.findViewById(R.id.layout_content);
		nodataView = contextView.findViewById(R.id.nodata);
		pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_communication);
		// The list must be handed to the tool here before initListener reads it back; false is
		// passed as a third argument.
		pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView, false);
	}

	private void initListener() {
		((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase()
				.getRefreshableView()).setOnItemClickListener(this);
	}

	protected void initData() {
		if (adapter == null){
			int screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
			int itemWidth = screenWidth - DensityUtil.dipToPx(app, 0);
			// Built once, so later changes to toShowFollowTV or isMyCommu do not reach this
			// adapter.
			adapter = new CommuInfoListAdapter(activity, communications, itemWidth, contextView, toShowFollowTV, isMyCommu, pullRefreshTool);
		}
			
		
		if (manager == null) {
			manager = new ListRequestManager(this);
		}

		// The flag tells the manager whether communications already holds rows.
		manager.handle(CollectionUtils.isNonempty(communications), pullRefreshTool, adapter);
	}

	protected void initRefreshViews(List<Communication> resource) {
		if (adapter != null)
			adapter.resetData(resource);
		// Resets the tool even when no adapter has been built.
		pullRefreshTool.initRefreshViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(int what, String response) {
		// Parsed up front, so other request codes discard the result.
		List<Communication> communications = parseCommunications(response);
		switch (what) {
		case 1001: {
			// Storing the list lets onError's empty check see what the refresh loaded.
			this.communications = communications;
			adapter.resetData(communications);
			pullRefreshTool.finishRefresh();
			break;
		}
		case 1002:
			// Code 1002 appends to the adapter only; the field keeps the list from the last 1001.
			adapter.addData(communications);
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
		// Cached data is the fallback only when a 1001 request fails with no rows held.
		if (what == 1001 && !CollectionUtils.isNonempty(communications)) {
			showCacheData();
		}
		switch (code) {
		case -3:
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
			break;
		}
	}

	/**
	 * Subclasses decide what a tapped row does.
	 */
	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
