/*
 * Lists the activities the user has collected, building page URLs through UserApi and parsing
 * replies under "collects". After every reset reply it saves articles to a cache under
 * "FavArticleList". showCacheData later reads that entry back through initRefreshViews. This cache
 * helper is built with true, unlike the plain activity lists.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;

import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;

import java.util.List;

/**
 * 
 * <b>标题：</b>我收藏的活动列表项
 */
public class ActFavListFragment extends AbActListFragment {
	
    private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>(true);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalytics("我收藏的活动列表");
    }
    
    @Override
    public void showCacheData() {
        cacheHelper.openObject("FavArticleList", new CacheHelper.CacheListener<List<Article>>() {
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
		// Same call as loadMoreData except that the page is fixed at 1; both pass 0 as the last
		// argument.
		return UserApi.getCollectUrl(app, 1, pageSize, 0);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getCollectUrl(app, pageIndex, pageSize, 0);
	}


	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		 switch (what) {
	        case 1001:// 重置刷新
	            // Saved after super.onSuccess has handled the reply; a load-more reply does not
	            // touch the cache.
	            cacheHelper.saveObject("FavArticleList", articles);
	            break;
	        }
	}
	
	@Override
	protected List<Article> parseArticles(String json) {
		// The "collects" key is used here, unlike the "art" key of the category lists.
		return ParseUtils.parseArticles(activity, json, "collects");
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
