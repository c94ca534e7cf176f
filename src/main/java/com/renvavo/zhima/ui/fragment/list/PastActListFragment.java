/*
 * Past-activity list built on AbActListFragment, which runs the refresh and load-more cycle. This
 * subclass supplies the request URLs with the locId from the arguments, parses replies and caches
 * the refreshed first page.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;

import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;

import java.util.List;

/**
 * 往期活动列表
 *
 */
public class PastActListFragment extends AbActListFragment {

	private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>();
	/**
	 * Read from the arguments in onCreate and sent with every page request.
	 */
	private String locId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("往期活动");
		locId = getArguments().getString("locId");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void showCacheData() {
		// 获取缓存数据
		cacheHelper.openObject("OldTimeArticleList", new CacheHelper.CacheListener<List<Article>>() {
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
	public void initView() {
		super.initView();
	}
	
	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	public String resetData() {
		// A refresh always requests page 1 with the inherited page size.
		return ArticleApi.getOldTime(1, pageSize, locId);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return ArticleApi.getOldTime(pageIndex, pageSize, locId);
	}
	
	@Override
	protected List<Article> parseArticles(String json) {
		// Gives null when the reply does not parse, otherwise the parsed article list.
		return ParseUtils.parseHotestParcelable(app, json)==null ? null : ParseUtils.parseHotestParcelable(app, json).getArt();
	}
	
	@Override
	public void onSuccess(int what, String response) {
		// The base class handles the reply first, so articles already holds the refreshed list
		// when it is cached; load-more replies (1002) are not cached.
		super.onSuccess(what, response);
		switch (what) {
		case 1001:
			cacheHelper.saveObject("OldTimeArticleList", articles);
			break;
		}
	}
}
