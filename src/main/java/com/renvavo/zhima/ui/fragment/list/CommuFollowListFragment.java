/*
 * Shows posts from followed accounts, ordered by "time", through one shared instance that
 * getInstance hands out and onDestroy clears. initData builds a CommuInfoListAdapter before the
 * base setup runs. Each refresh reply is cached under "CommuFollowList" for showCacheData to read
 * back, and a reply status of -2 puts its reason into the empty-list text. After an activity
 * result the list is refreshed again if the network is up; otherwise a toast is shown.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.adapter.CommuInfoListAdapter;

import java.lang.reflect.Field;
import java.util.List;

public class CommuFollowListFragment extends AbComuListFragment {
	
	/**
	 * Created on first use; getInstance returns this same object until it is destroyed, so its
	 * fields carry over between uses.
	 */
	private static CommuFollowListFragment instance;
	private CacheHelper<List<Communication>> commuCacheHelper = new CacheHelper<List<Communication>>(true);
	private MainActivity activity;
	
	public static CommuFollowListFragment getInstance() {
		if (instance == null)
			instance = new CommuFollowListFragment();
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("关注");
		
		// The host must be a MainActivity; any other activity throws ClassCastException here.
		activity= (MainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initData() {
		int screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
		int width = screenWidth - DensityUtil.dipToPx(app, 0);
		// The adapter is assigned before super.initData() runs, so the base setup already sees
		// this adapter.
		adapter = new CommuInfoListAdapter(activity, communications, width, contextView, false, false, pullRefreshTool);
		super.initData();
	}
	
	@Override
	public void resolveActivityResult(int requestCode, Intent data) {
		if (pullRefreshTool != null) {
			if (!app.isNetworkConnected()) {
				// isAdded guards getString, which needs the fragment to be attached.
				if(isAdded())
					UIHelper.showToastShort(activity, getString(R.string.network_not_connected));
			} else
				pullRefreshTool.resetRefreshing();
		}
	}

	@Override
	public String resetData() {
		// Built from the logged-in user's rid returned by TokenUtils.
		return UserApi.getShareListUrl(app, "time", TokenUtils.getUser().getRid(), 1, pageSize, "follow");
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getShareListUrl(app, "time", TokenUtils.getUser().getRid(), pageIndex, pageSize, "follow");
	}
	
	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		// The reply is parsed a second time here to read status and reason. When it yields no JSON
		// object, they stay 0 and empty.
		JSONObject jsonObject = (JSONObject) JSON.parse(response);
		int status = 0;
		String reason = "";
		if(jsonObject != null){
			status = jsonObject.getIntValue("status");
			reason = jsonObject.getString("reason");
		}
		
		switch (what) {
			case 1001:
				commuCacheHelper.saveObject("CommuFollowList", communications);
				// A status of -2 on a refresh replaces the empty-list text with the server's
				// reason.
				if(status == -2){
					nodataView.setText(reason);
				}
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
		// Clears the shared instance only if it is still this object, so a newer instance is kept.
		if (instance == this)
			instance = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        Field childFragmentManager;
			// Uses the same reflective reset as the favourites list, but failures are only printed
			// and detaching continues.
			childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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
		commuCacheHelper.openObject("CommuFollowList", new CacheHelper.CacheListener<List<Communication>>() {
			@Override
			public void onRead(List<Communication> commus) {
				initRefreshViews(commus);
			}
		});
		
	}
	
	@Override
	public void showDefaultData() { }

	@Override
	protected List<Communication> parseCommunications(String json) {
		// Also stores the parsed list in the inherited communications field before returning it.
		communications = ParseUtils.parseCommunications(json, "topic");
		return communications;
	}
}
