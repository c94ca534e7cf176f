/*
 * Lists the posts of one user, whose id comes from the "UserId" argument, on top of
 * AbComuScortabFragment. That id forms both the zone-list URLs, always in "time" order, and the
 * cache key. A refresh caches the inherited communications list, which showCacheData reads back
 * into the refresh views.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;

import java.lang.reflect.Field;
import java.util.List;

public class CommuZoneListFragment extends AbComuScortabFragment {

	private String uid;
	private String cacheKey;
	// 帖子列表缓存
	private CacheHelper<List<Communication>> cacheHelper = new CacheHelper<List<Communication>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null; a missing "UserId" leaves uid null, giving the key
		// "CommunicationListnull".
		uid = getArguments().getString("UserId");
		cacheKey = "CommunicationList" + uid;
		// Set after super.onCreate so that this value is the one left in place.
		toShowFollowTV = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Leaves the body empty, so item taps do nothing in this list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public String resetData() {
		return UserApi.getZoneCommunListUrl(app, uid, "time", 1, pageSize);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getZoneCommunListUrl(app, uid, "time", pageIndex,
				pageSize);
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
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		// 1001 caches the list; 1002 falls through to a break.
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

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private child-manager field by reflection; failures only
		// print a stack trace.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected List<Communication> parseCommunications(String response) {
		return ParseUtils.parseCommunications(response, "topic");
	}
}
