/*
 * Lists activities with a fixed query and picks its cache from the "ComeFrom" argument. With no or
 * empty ComeFrom it caches under "ActList", and with "ActMoreListActivity" under "ActHotList". Any
 * other value leaves cacheHelper null, so nothing is read or saved. A static instance is also
 * available through getInstance.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;

import java.util.List;

/**
 * 
 * <b>标题：</b>活动列表
 * <p><b>说明：</b>取缓存
 */
public class ActListFragment extends AbActListFragment {

    private CacheHelper<List<Article>> cacheHelper;
    /**
     * Created when the class loads; getInstance returns this same object on every call, separate
     * from any fragment made with new.
     */
    private static ActListFragment instance = new ActListFragment();
    /**
     * Default key, replaced only when ComeFrom is "ActMoreListActivity".
     */
    private String cacheKey = "ActList";
    
    public static ActListFragment getInstance(){
    	return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String comeFrom = null;
        // A null bundle is treated like a missing ComeFrom and gets the default cache.
        Bundle arg = getArguments();
        if (arg != null) {
            comeFrom = arg.getString("ComeFrom");
        }
        // An empty ComeFrom counts as missing, so it also caches under "ActList".
        if (!TextUtils.isEmpty(comeFrom)) {
            if (comeFrom.equals("ActMoreListActivity")) {
                cacheKey = "ActHotList" ;
                cacheHelper = new CacheHelper<List<Article>>();
            }
        } else {
        	cacheHelper = new CacheHelper<List<Article>>();
        }
    }

    @Override
	public void showCacheData() {
		// 其他来源不创建缓存
		if (cacheHelper == null) {
			return;
		}
		cacheHelper.openObject(cacheKey,
				new CacheHelper.CacheListener<List<Article>>() {
					@Override
					public void onRead(List<Article> object) {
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
		return ArticleApi.getActListUrl(1, pageSize, "", "", "", true);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return ArticleApi.getActListUrl(pageIndex, pageSize, "", "", "", true);
	}
	
	@Override
	protected List<Article> parseArticles(String json) {
		// This uses the one-argument parser, unlike the other activity lists, which pass the
		// activity and a key.
		return ParseUtils.parseArticles(json);
	}
	
	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
        case 1001:// 重置刷新
        	// cacheHelper is null when onCreate saw any other ComeFrom; in that case the reset is
        	// not cached.
        	if (cacheHelper != null) {
        		cacheHelper.saveObject(cacheKey, articles);
        	}
        	break;
        }

	}
}
