/*
 * Lists activities of type "travel" by building page URLs, parsing replies with ParseUtils under
 * "art", and keeping the latest reset result in a cache under "DriArticleList". showCacheData
 * reads that cache back into the list through initRefreshViews. onSuccess writes the cache after
 * each reset reply, and load-more replies are never cached.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;

import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;

import java.util.List;

/**
 * 
 * <b>标题：</b>亲子自驾活动列表
 * <p><b>说明：</b>取缓存数据
 */
public class ActDriListFragment extends AbActListFragment {

    private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalytics("亲子自驾");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showCacheData() {
        cacheHelper.openObject("DriArticleList", new CacheHelper.CacheListener<List<Article>>() {
            @Override
            public void onRead(List<Article> object) {
               // Cached rows replace the adapter contents and reset the tool's views.
               initRefreshViews(object);
            }
        });
    }

    @Override
    public void showDefaultData() {
    }
    
	@Override
	public String resetData() {
		// Same query as loadMoreData, with the page fixed at 1.
		return ArticleApi.getActListUrl(1, pageSize, "travel", "", "");
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return ArticleApi.getActListUrl(pageIndex, pageSize, "travel", "", "");
	}

	@Override
	protected List<Article> parseArticles(String json) {
		return ParseUtils.parseArticles(activity, json, "art");
	}
	
	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
        case 1001:// 重置刷新
        	// This runs after super.onSuccess has handled the reply, then saves articles; only
        	// resets are saved, so the cache holds the first page.
        	cacheHelper.saveObject("DriArticleList", articles);
            break;
        }
	}
}
