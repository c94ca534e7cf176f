/*
 * Lists the user's collected posts, with UserApi.getCollectUrl and type 2 building each page URL
 * and each reply parsed from its "collects" field. After each refresh the inherited communications
 * list is saved under "CommuFavList", and showCacheData later replays that list into the view. On
 * detach it clears the support Fragment's private child fragment manager by reflection.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;

import java.lang.reflect.Field;
import java.util.List;

public class CommuFavListFragment extends AbComuListFragment {

	private CacheHelper<List<Communication>> cacheHelper = new CacheHelper<List<Communication>>(true);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("帖子收藏");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		
		switch (what) {
			case 1001:
				// Only refresh results are cached; load-more pages leave the cache as it was.
				cacheHelper.saveObject("CommuFavList", communications);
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
	public void showCacheData() {
		cacheHelper.openObject("CommuFavList", new CacheHelper.CacheListener<List<Communication>>() {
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
		return UserApi.getCollectUrl(app, 1, pageSize, 2);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getCollectUrl(app, pageIndex, pageSize, 2);
	}

	@Override
	protected List<Communication> parseCommunications(String json) {
		return ParseUtils.parseCommunications(json, "collects");
	}
	
	/**
	 * Clears the support Fragment's child fragment manager via reflection once detached.
	 */
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        // The name must match the support Fragment's private field. If the field is absent or
	        // inaccessible, the error is rethrown from onDetach as a RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}

}
