/*
 * Lists the activities a given user has published, building page URLs from that user's id and
 * parsing replies under "arts". After each reset reply it saves articles to a cache under
 * "PublishArticleList". showCacheData later reads that entry back through initRefreshViews. Like
 * the collected list, its cache helper is built with true.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;

import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.ArticleApi;

import java.util.List;

/**
 * 
 * <b>标题：</b>我发布的活动列表项
 */
public class ActPubListFragment extends AbActListFragment {

	private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>(true);
	/**
	 * Taken from TokenUtils when the fragment object is created, not in onCreate; resetData and
	 * loadMoreData call getUserId on it, so a user must be available at that point.
	 */
	private User user = TokenUtils.getUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("我发布的活动列表");
	}

	@Override
	public void showCacheData() {
		cacheHelper.openObject("PublishArticleList",
				new CacheHelper.CacheListener<List<Article>>() {
					@Override
					public void onRead(List<Article> object) {
						// Cached rows replace the adapter contents and reset the tool's views.
						initRefreshViews(object);
					}
				});
	}
	
	@Override
	protected List<Article> parseArticles(String json) {
		// The "arts" key is used here, unlike "art" in the category lists.
		return ParseUtils.parseArticles(activity, json, "arts");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void showDefaultData() {
	}

	@Override
	public String resetData() {
		// Same call as loadMoreData, with the page fixed at 1.
		return ArticleApi.getPubedActListUrl(1, pageSize, user.getUserId());
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return ArticleApi.getPubedActListUrl(pageIndex, pageSize,
				user.getUserId());
	}

	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		case 1001:// 重置刷新
			// Runs after super.onSuccess, so only reset replies reach the cache.
			cacheHelper.saveObject("PublishArticleList", articles);
			break;
		}
	}
}
