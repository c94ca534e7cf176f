/*
 * Lists the user's saved places on AbActListFragment, which runs the refresh and load-more cycle.
 * This subclass builds the collection URLs, parses replies with parseNewPlaces and caches the
 * refreshed first page under FavPalceList.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;

import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;

import java.util.List;

/**
 * 收藏的场所列表
 *
 */
public class PlaceFavListFragment extends AbActListFragment {

	private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>(true);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("我收藏的场所列表");
	}

	@Override
	public void showCacheData() {
		// 获取缓存数据
		cacheHelper.openObject("FavPalceList", new CacheHelper.CacheListener<List<Article>>() {
			@Override
			public void onRead(List<Article> articles) {
				initRefreshViews(articles);
			}
		});
	}

	@Override
	public void showDefaultData() {
		//无数据时本页面不需要显示默认数据
	}

	@Override
	public String resetData() {
		// Refresh and load-more pass the same fixed last argument of 4, so every page is drawn
		// from one collection; a refresh always asks for page 1.
		return UserApi.getCollectUrl(app, 1, pageSize, 4);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getCollectUrl(app, pageIndex, pageSize, 4);
	}

	@Override
	public void onSuccess(int what, String response) {
		// The base class handles the reply first, so articles is already refreshed when cached;
		// load-more replies are not cached.
		super.onSuccess(what, response);
		switch (what) {
		case 1001:
			cacheHelper.saveObject("FavPalceList", articles);
			break;
		}
	}

	@Override
	protected List<Article> parseArticles(String json) {
		return ParseUtils.parseNewPlaces(json);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
