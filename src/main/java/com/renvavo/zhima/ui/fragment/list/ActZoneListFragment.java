/*
 * Lists activities published by one user whose id comes from the fragment arguments. Pages are
 * requested by that id, and each successful load is cached under a key that includes it, so every
 * user's list is cached apart. Tapping a row marks it read and opens its detail page.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;

import java.util.List;

/**
 * 空间的文章列表
 *
 */
public class ActZoneListFragment extends AbActScrotabFragment{
	/**注册的用户Id*/
	private String uid ;
	
	private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments carrying "UserId"; without an arguments bundle this throws
		// NullPointerException.
		uid = getArguments().getString("UserId");
	}
	
	@Override
	public void showCacheData() {
		// Key is per user, e.g. uid "42" gives "HisArticleList42"; a missing uid gives
		// "HisArticleListnull".
		cacheHelper.openObject("HisArticleList" + uid, new CacheHelper.CacheListener<List<Article>>() {
			@Override
			public void onRead(List<Article> articles) {
				initRefreshViews(articles);
			}
		});
	}
	
	@Override
	public void showDefaultData() {}
	
	@Override
	public String resetData() {
		return ArticleApi.getPubedActListUrl(1, pageSize, uid);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return ArticleApi.getPubedActListUrl(pageIndex, pageSize, uid);
	}

	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		case 1001:
			cacheHelper.saveObject("HisArticleList" + uid, articles);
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
	protected List<Article> parseArticles(String json) {
		// Reads the article array stored under "arts" in the response.
		return ParseUtils.parseArticles(activity, json, "arts");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Article act = (Article) parent.getItemAtPosition(position);
		if (act != null) {
			act.setIsRead(true);
			// Marking the article read before opening lets the row show its read state when the
			// list is redrawn.
			UIHelper.startActDetailActivity(activity, act,true,false);
		}
	}
	
}
