/*
 * Base fragment for a pull-to-refresh list of Comment items with a button beneath it. onCreateView
 * inflates the layout and runs initView, initListener and initData in order. initData builds a
 * TripCommentAdapter sized to the full screen width and hands it, with pullRefreshTool, to a
 * ListRequestManager. onSuccess parses the response with the subclass's parseCommunications, then
 * replaces the rows on code 1001 or appends them on 1002. onError ends loading, may show cached
 * data and shows a toast on code -3.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.ui.activity.commu.StrategyCommentActivity;
import com.renvavo.zhima.ui.adapter.TripCommentAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbCommentListFragment extends BaseListFragment implements ListRequest, View.OnClickListener {

	protected ListRequestManager manager;
	protected int itemWidth, screenWidth;
	protected int pageSize = 15;// 每页显示条数

	protected TripCommentAdapter adapter; // 主Adapter
	protected PullRefreshTool pullRefreshTool; // 列表下拉刷新行为工具
	protected List<Comment> comments = new ArrayList<Comment>(); // 记录列表展示的实例对象

	protected View commentBtn; // "写点评"按钮
	protected View nodataView;
	protected View followLayout;
	protected PullToRefreshListView pullToRefreshView; // 下拉刷新列表主View

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
		itemWidth = screenWidth - DensityUtil.dipToPx(app, 0);
		if (pullRefreshTool == null)
			pullRefreshTool = new PullRefreshTool(1, pageSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.widget_activity_communication, container, false);
		initView();
		initListener();
		initData();
		return contextView;
	}

	/**
	 * 用于子类实现的解析算法
	 */
	protected abstract List<Comment> parseCommunications(String response);

	/**
	 * 控件初始
	 */
	protected void initView() {
		nodataView = contextView.findViewById(R.id.no_comment);
		followLayout = contextView.findViewById(R.id.commu_follow);
		pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_comment);
		// A new tool is made on every view creation, replacing the one from onCreate, so any state
		// held by the earlier tool does not carry over to the rebuilt view.
		pullRefreshTool = new PullRefreshTool(1, pageSize);
		// The one-argument form hands the tool just the list view.
		pullRefreshTool.setPrimeViews(pullToRefreshView);
		
		// The button that initListener wires to this fragment's onClick.
		commentBtn = contextView.findViewById(R.id.commu_follow_tv);
	}

	protected void initListener() {
		commentBtn.setOnClickListener(this);
	}

	protected void initData() {
		// The adapter is built once and reused when the view is rebuilt. It receives the comments
		// list and the full screenWidth.
		if (adapter == null)
			adapter = new TripCommentAdapter(activity, comments, screenWidth, new TripCommentAdapter.OnReplyPostListener() {

				@Override
				public void onRely(Comment comment) {
					if(activity instanceof StrategyCommentActivity){
					}
				}
			});

		if (manager == null) {
			manager = new ListRequestManager(this);
		}

		// The flag says whether comments are already held; after a 1001 success on an earlier view
		// it is true.
		manager.handle(CollectionUtils.isNonempty(comments), pullRefreshTool, adapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化评论数据列表，适用于动态切换评论数据类型
	 * 
	 * @param resource
	 */
	protected void initRefreshViews(List<Comment> resource) {
		// Replaces the rows with resource only if initData has built the adapter, then always
		// resets the tool's views.
		if (adapter != null)
			adapter.resetData(resource);
		pullRefreshTool.initRefreshViews();
	}

	@Override
	public void onSuccess(int what, String response) {
		// Parsed before the switch, so responses with other request codes are parsed and
		// discarded.
		List<Comment> comments = parseCommunications(response);
		switch (what) {
		case 1001: {
			// The field takes the new list so onError's empty check and later initData calls see
			// it.
			this.comments = comments;
			adapter.resetData(comments);
			pullRefreshTool.finishRefresh();
			break;
		}
		case 1002:
			// Code 1002 appends to the adapter and leaves the comments field as it was.
			adapter.addData(comments);
			pullRefreshTool.finishLoadMore();
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
		// Cached data is shown only after a failed 1001 request while no comments are held.
		if (what == 1001 && !CollectionUtils.isNonempty(comments)) {
			showCacheData();
		}
		switch (code) {
		case -3:
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commu_follow_tv:
			if(activity instanceof StrategyCommentActivity){
			}
			break;
		}
	}
}
