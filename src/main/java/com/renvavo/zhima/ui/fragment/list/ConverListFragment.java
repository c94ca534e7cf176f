/*
 * Shows a conversation list in one of two modes, chosen by the "ComeFrom" argument in onCreate. In
 * "MyConverListActivity" mode, the cache key becomes "MyConverList", the cache helper is built
 * with true and initData builds a ConverAdapter with true. With no "ComeFrom", the default helper
 * and the key "ConverList" are used. The chosen key then also decides which CommuApi URL the
 * refresh and load-more requests use, and a refresh result is saved under it.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.ui.adapter.ConverAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 会话列表
 */
public class ConverListFragment extends AbConverListFragment {
	/**
	 * 会话ListFragmment对象
	 */
	private static ConverListFragment instance = new ConverListFragment();
	/**
	 * Built in onCreate and used by showCacheData and onSuccess, so onCreate must run first.
	 */
	private CacheHelper<List<Conversation>> conversCacheHelper;
	/**
	 * Defaults to "ConverList"; onCreate can switch it to "MyConverList".
	 */
	private String cacheKey = "ConverList", comeFrom;

	public static ConverListFragment getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		// Tolerates a null arguments bundle by treating it as no ComeFrom.
		comeFrom = arg != null ? arg.getString("ComeFrom") : null;
		if (!TextUtils.isEmpty(comeFrom)) {
			if (comeFrom.equals("MyConverListActivity")) {
				cacheKey = "MyConverList";
				conversCacheHelper = new CacheHelper<List<Conversation>>(true);
			}
		} else {
			conversCacheHelper = new CacheHelper<List<Conversation>>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initData() {
		// In "my" mode the adapter is built here before the base runs; otherwise the adapter is
		// left to AbConverListFragment.
		if (!TextUtils.isEmpty(comeFrom)
				&& comeFrom.equals("MyConverListActivity")) {
			if (adapter == null) {
				adapter = new ConverAdapter(activity, itemWidth, converList,
						true);
			}
		}
		super.initData();
	}

	@Override
	public String resetData() {
		// Picks the endpoint from the key set in onCreate, so the mode decides both the cache
		// entry and the URL; both endpoints get the same 1 and "" arguments.
		return cacheKey.equals("MyConverList") ? CommuApi
				.getMyNewCommuListUrl(1, "",
						1, pageSize) : CommuApi
				.getNewCommuListUrl(1, "",
						1, pageSize);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return cacheKey.equals("MyConverList") ? CommuApi
				.getMyNewCommuListUrl(1, "",
						pageIndex, pageSize) : CommuApi.getNewCommuListUrl(
				1, "", pageIndex, pageSize);
	}

	@Override
	public void showCacheData() {
		conversCacheHelper.openObject(cacheKey,
				new CacheHelper.CacheListener<List<Conversation>>() {
					@Override
					public void onRead(List<Conversation> datas) {
						initRefreshViews(datas);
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
		case 1001:
			// Saves the inherited converList, which the base onSuccess handled just before, for
			// showCacheData to read back.
			conversCacheHelper.saveObject(cacheKey, converList);
			break;
		case 1002:
			break;
		default:
			break;
		}

	}

	@Override
	protected List<Conversation> parseConversations(String response) {
		return ParseUtils.parseConvers(response);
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
