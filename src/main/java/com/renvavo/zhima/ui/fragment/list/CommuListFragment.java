/*
 * Lists the posts of one category in a chosen order, both taken from the fragment arguments. Those
 * two values form the request URLs and the cache key, so each order and category pair has its own
 * cache entry. A refresh (what 1001) saves the inherited communications list under that key, and
 * showCacheData restores it.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;

import java.lang.reflect.Field;
import java.util.List;

public class CommuListFragment extends AbComuListFragment {

	private int catId = 1;
	private String order;
	private String cacheKey;
	// 帖子列表缓存
	private CacheHelper<List<Communication>> cacheHelper = new CacheHelper<List<Communication>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("帖子列表");
		// getArguments() must not be null; a missing "catId" yields 0, replacing the initial 1.
		order = getArguments().getString("order");
		catId = getArguments().getInt("catId");
		// For example, order "time" and catId 3 give the key "CommunicationListtime3".
		cacheKey = "CommunicationList" + order + catId;
	}

	@Override
	public String resetData() {
		// Same URL as loadMoreData, pinned to page 1.
		return UserApi.getCommunListUrl(app, order,
				TokenUtils.getUser().getRid(), catId, 1, pageSize);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getCommunListUrl(app, order,
				TokenUtils.getUser().getRid(), catId, pageIndex, pageSize);
	}

	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		// 1001 caches the list; 1002 falls through to a plain break.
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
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

	/**
	 * Returns the parsed list without storing it in the communications field.
	 */
	@Override
	protected List<Communication> parseCommunications(String response) {
		return ParseUtils.parseCommunications(response, "topic");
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
}
