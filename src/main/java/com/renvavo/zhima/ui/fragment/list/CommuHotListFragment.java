/*
 * Shows the "hot" post list through one shared fragment instance, handing the AbComuListFragment
 * base the request URLs for the first page and for later pages. Each URL uses the "time" order,
 * the signed-in user's rid and the "hot" type. A successful refresh writes the parsed list to a
 * cache under a fixed key, and showCacheData reads that key back into the refresh views.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;

import java.lang.reflect.Field;
import java.util.List;

public class CommuHotListFragment extends AbComuListFragment{

	/** 广场Fragment实例 */
	private static CommuHotListFragment instance = new CommuHotListFragment();
	private Activity activity;
	// 帖子列表缓存
	private CacheHelper<List<Communication>> commuCacheHelper = new CacheHelper<List<Communication>>();

	public static CommuHotListFragment getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("广场");
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return  super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	@Override
	public void resolveActivityResult(int requestCode, Intent data) {
		if (pullRefreshTool != null) {
			// With a network, a new refresh is started; without one, only a toast is shown, and
			// only while the fragment is added, because getString needs an attached fragment.
			if (app.isNetworkConnected()) {
				pullRefreshTool.resetRefreshing();
			} else if (isAdded()) {
				UIHelper.showToastShort(activity,
						getString(R.string.network_not_connected));
			}
		}
	}

	@Override
	public String resetData() {
		// Page 1 of the list, in "time" order and of "hot" type, with the inherited pageSize;
		// TokenUtils.getUser() must return a user here.
		return UserApi.getShareListUrl(app, "time",
				TokenUtils.getUser().getRid(), 1, pageSize, "hot");
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getShareListUrl(app, "time",
				TokenUtils.getUser().getRid(), pageIndex, pageSize, "hot");
	}

	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		// Only a what of 1001 saves to the cache; 1002 falls through to the break and does nothing
		// extra.
		case 1001:
			commuCacheHelper.saveObject("CommuHotFragment", communications);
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
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private child-manager field to null by reflection; if the
		// field is missing or not accessible, the stack trace is printed and detaching carries on.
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
	public void showCacheData() {
		// 有缓存的话，也要更新数据
		commuCacheHelper.openObject("CommuHotFragment",
				new CacheHelper.CacheListener<List<Communication>>() {
					@Override
					public void onRead(List<Communication> commus) {
						initRefreshViews(commus);
					}
				});

	}

	@Override
	public void showDefaultData() {
	}

	@Override
	protected List<Communication> parseCommunications(String response) {
		// Also stores the result in the inherited communications field, which is the field
		// onSuccess writes to the cache.
		communications = ParseUtils.parseCommunications(response, "topic");
		return communications;
	}
}
