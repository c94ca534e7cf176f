/*
 * Lists the signed-in user's own posts. The user is captured in onCreate and supplies the rid in
 * every "me/talklist.do" URL. initData builds a CommuInfoListAdapter sized to the screen width,
 * then hooks the host tab activity so that its reset callback restarts the pull-to-refresh. A
 * refresh result is cached under a fixed key, and showCacheData replays it.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.adapter.CommuInfoListAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 我的主页-->我的发帖
 * 
 */
public class CommuPubListFragment extends AbComuListFragment {

	/**
	 * Read once in onCreate, so a later change of the signed-in user does not reach the URLs.
	 */
	private User user;
	private String cacheKey;
	// 帖子列表缓存
	private CacheHelper<List<Communication>> cacheHelper = new CacheHelper<List<Communication>>(true);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("我的发帖");
		// Assigns the inherited activity field used by initData.
		activity = getActivity();
		user = TokenUtils.getUser();
		cacheKey = "CommuPubList1";
	}

	@Override
	protected void initData() {
		// The adapter is built only on the first call, so it survives the view being rebuilt.
		if (adapter == null) {
			int screenWidth = ActivitysManagement.getManagement()
					.displayMetrics(activity).widthPixels;
			// dipToPx of 0 dp is 0 px, so the item width equals the screen width.
			int itemWidth = screenWidth - DensityUtil.dipToPx(app, 0.0F);
			adapter = new CommuInfoListAdapter(activity, communications,
					itemWidth, contextView,
					false, true, pullRefreshTool);
		}
		((BaseTabFragmentActivity) activity)
				.setUpdateListener(new BaseTabFragmentActivity.OnUpdateListener() {
					@Override
					public void onUpdate(Object object) {
					}

					@Override
					public void onResetFragments(int requestCode, Intent data) {
						pullRefreshTool.resetRefreshing();
					}
				});
		// Runs after the adapter is set so that the base works with this adapter.
		super.initData();
	}

	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		// 1001 caches the refreshed list; 1002 falls through to a break.
		case 1001:
			cacheHelper.saveObject(cacheKey, communications);
		case 1002:

			break;

		default:
			break;
		}
	}

	@Override
	public void onError(int what, int code, String message) {
		super.onError(what, code, message);
	}

	/**
	 * Leaves the body empty, so tapping a post in this list does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void showCacheData() {
		cacheHelper.openObject(cacheKey,
				new CacheHelper.CacheListener<List<Communication>>() {
					@Override
					public void onRead(List<Communication> communications) {
						initRefreshViews(communications);
					}

				});
	}

	@Override
	public void showDefaultData() {
	}

	@Override
	public String resetData() {
		// For example, with rid r the URL is API_ROOT + "me/talklist.do?&pageIndex=1&pageSize=" +
		// pageSize + "&rid=r".
		String url = Constants.API_ROOT + "me/talklist.do?&pageIndex=1"
				+ "&pageSize=" + pageSize + "&rid=" + user.getRid();
		return url;
	}

	@Override
	public String loadMoreData(int pageIndex) {
		String url = Constants.API_ROOT + "me/talklist.do?&pageIndex="
				+ pageIndex + "&pageSize=" + pageSize + "&rid=" + user.getRid();
		return url;
	}

	@Override
	protected List<Communication> parseCommunications(String response) {
		// Parses with the published-post parser and the argument 1.
		return ParseUtils.parsePubCommunications(response, 1);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unlike the sibling lists, a reflection failure here is rethrown as a RuntimeException
		// and stops the detach.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
