/*
 * Lists activities either by category and sub-type or by search keyword, chosen once from the
 * toSearch argument. SetType and SearchKeyword change the query and then ask the tool to reset its
 * refreshing. Category results are cached under a key built from the category and sub-type, while
 * search results are neither read from nor written to the cache. A loading dialog is built after
 * the base view is inflated.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.util.List;

/**
 * 
 * <b>标题：</b>发现的活动列表项
 * <p><b>说明：</b>搜索结果不取缓存
 */
public class ActFoundListFragment extends AbActListFragment {
    /**
     * Category from the arguments; SetType can replace it, and it forms part of the cache key.
     */
    private String cType;
    private String subTypeId;
    /**
     * Search term, null until SearchKeyword sets it; it is used only when toSearch is true.
     */
    private String keyword;
    /**
     * Read only in onCreate; nothing here changes it later, so SetType and SearchKeyword never
     * switch between category and search mode.
     */
    private boolean toSearch;
    private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>();
    protected LoadingDialog loadingDiaog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, since getArguments() is used directly.
        cType = getArguments().getString("cType");
        subTypeId = getArguments().getString("subTypeId");
        toSearch = getArguments().getBoolean("toSearch");
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super.onCreateView sets contextView, which is returned once the dialog is built.
		super.onCreateView(inflater, container, savedInstanceState);
		loadingDiaog = new LoadingDialog(activity, R.style.loading_dialog);
    	return contextView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void SearchKeyword(String keyword){
    	this.keyword = keyword;
    	// The keyword is stored before resetRefreshing is called, so any reset URL built after it
    	// uses the new term.
    	pullRefreshTool.resetRefreshing();
    }
    
    public void SetType(String cType, String subTypeId){
    	this.cType = cType;
        this.subTypeId = subTypeId;
        // Both values are set before the reset, so the next resetData and cache key use them.
        pullRefreshTool.resetRefreshing();
    }
    
	@Override
	protected List<Article> parseArticles(String json) {
		return ParseUtils.parseArticles(activity, json, "art");
	}
    
    @Override
	public void showCacheData() {
		if (!toSearch) {
			// Key example: cType "a" and subTypeId "3" give "HisArticleLista3"; a null value joins
			// the key as "null".
			cacheHelper.openObject("HisArticleList" + cType + subTypeId,
					new CacheHelper.CacheListener<List<Article>>() {
						@Override
						public void onRead(List<Article> object) {
							initRefreshViews(object);
						}
					});
		}
	}

	@Override
	public void showDefaultData() {}
	
	@Override
	public String resetData() {
		// String.valueOf on a null subTypeId gives "null" instead of throwing.
		return !toSearch?ArticleApi.getActListUrl(1, pageSize, cType,
                String.valueOf(subTypeId)):ArticleApi.getSearchUrl(app, keyword, 1, pageSize, "action", 0);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return !toSearch?ArticleApi.getActListUrl(pageIndex, pageSize, cType,
                String.valueOf(subTypeId)):ArticleApi.getSearchUrl(app, keyword, pageIndex, pageSize, "action", 0);
	}
	
	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
        case 1001:// 重置刷新
        	// Search results are never cached, which matches the skip in showCacheData.
        	if (!toSearch) {
				cacheHelper
						.saveObject("HisArticleList" + cType + subTypeId, articles);
			}
            break;
        }
	}
}
