/*
 * Searches either topics or users for a keyword and shows the results in one pull-to-refresh list.
 * It switches between a CommuInfoListAdapter over communsList and a FollowerAdapter over
 * followers. SearchKeyword stores the keyword and mode, then hands the chosen adapter to the
 * ListRequestManager, while resetData and loadMoreData build the matching "topic" or "user" URL.
 * onSuccess sends each reply to the current mode's adapter, replacing data on a refresh and
 * appending on a load more, and nothing is cached.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.adapter.CommuInfoListAdapter;
import com.renvavo.zhima.ui.adapter.FollowerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommuFoundListFragment extends AbComuListFragment {
	
	private String keyword;
	private boolean isSearchCommu;

	protected CommuInfoListAdapter commuAdapter;
	private List<Communication> communsList = new ArrayList<Communication>();
	private FollowerAdapter followerAdapter;
	private List<User> followers = new ArrayList<User>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Returns the inherited contextView instead of the value super returned.
		return contextView;
	}
	
	public void SearchKeyword(String keyword, boolean isSearchCommu) {
		this.keyword = keyword;
		this.isSearchCommu = isSearchCommu;

		if (isSearchCommu) {
			pullRefreshTool.initRefreshViews();
			// Passes whether that mode's backing list already holds items, along with the adapter
			// to fill.
			manager.handle(CollectionUtils.isNonempty(communsList), pullRefreshTool, commuAdapter);
		} else {
			pullRefreshTool.initRefreshViews();
			manager.handle(CollectionUtils.isNonempty(followers), pullRefreshTool, followerAdapter);
		}
	}
	

	@Override
	public void showDefaultData() {
	}
	
	@Override
	public String resetData() {
		return isSearchCommu ? UserApi.getSearchCommuListUrl(keyword, 1, pageSize, "topic") : UserApi.getSearchCommuListUrl(keyword, 1, pageSize, "user");
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return isSearchCommu ? UserApi.getSearchCommuListUrl(keyword, pageIndex, pageSize, "topic") : UserApi.getSearchCommuListUrl(keyword, pageIndex, pageSize, "user");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	protected void initData() {
		// The topic adapter is built once and kept across calls, while the follower adapter is
		// rebuilt on every call over the same followers list.
		if (commuAdapter == null){
			int screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
			int width = screenWidth - DensityUtil.dipToPx(app, 0);
			commuAdapter = new CommuInfoListAdapter(activity, communsList, width, contextView, true, false, pullRefreshTool);
		}
		followerAdapter = new FollowerAdapter(activity, followers);
		
		// The manager is created only when none exists yet.
		if (manager == null)
			manager = new ListRequestManager(this);
	}

	@Override
	protected void initRefreshViews(List<Communication> resource) {
		super.initRefreshViews(resource);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onSuccess(int what, String response) {
		// Both parsers run on every reply, whatever the mode. The local communications shadows the
		// inherited field, and super.onSuccess is not called.
		List<Communication> communications = parseCommunications(response);
		List<User> users = parseUsers(response);
		
		switch (what) {
		case 1001:
			// The mode is read when the reply arrives, so a reply that comes after SearchKeyword
			// switched modes goes to the new mode's adapter.
			if (isSearchCommu)
				commuAdapter.resetData(communications);
			else
				followerAdapter.resetData(users);
			pullRefreshTool.finishRefresh();
			break;
		case 1002:
			if (isSearchCommu)
				commuAdapter.addData(communications);
			else
				followerAdapter.addData(users);
			pullRefreshTool.finishLoadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		pullRefreshTool.setTimeOut();
		// On a failed refresh with no topic results, showCacheData is called, which does nothing
		// in this class.
		if (what == 1001) {
			if (!CollectionUtils.isNonempty(communsList))
				showCacheData();
		}
		
		if (code == RequestListener.ERROR_NETWORK)
			UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A found thread's row does nothing, as in the other topic lists; a found user opens that user's zone.
		if (isSearchCommu) return;
		User user = (User) parent.getItemAtPosition(position);
		if(user != null){
			// Builds an Article carrying only the user's uid and avatar for startZoneActivity.
			Article article = new Article();
			article.setUid(user.getUid());
			article.setAvatar(user.getAvatar());
			UIHelper.startZoneActivity(activity, article);
		}
	}

	@Override
	protected List<Communication> parseCommunications(String json) {
		return ParseUtils.parseCommunications(json, "topic");
	}
	
	/**
	 * Reads users from the same reply that parseCommunications reads topics from.
	 */
	private List<User> parseUsers(String json) {
		return ParseUtils.parseUsers(json);
	}

	@Override
	public void showCacheData() {
	}

}
