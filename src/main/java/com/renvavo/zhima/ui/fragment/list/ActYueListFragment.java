/*
 * Lists travel companion activities: each page is requested with the "travel" category, and a
 * header row carries a button that opens the publish page. Articles of each successful page load
 * are cached under "YueArticleList" and shown from there on the next start; there are no default
 * headers to draw.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;

import java.util.List;

/**
 * 约伴列表的listFragment
 *
 */
public class ActYueListFragment extends AbActListFragment{
	
	private TextView publishActTV;
	private LinearLayout publishActLL;
	
	private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("约伴");
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void showCacheData() {
		cacheHelper.openObject("YueArticleList", new CacheHelper.CacheListener<List<Article>>() {
			@Override
			public void onRead(List<Article> articles) {
				initRefreshViews(articles);
			}
		});
	}
	@Override
	public void showDefaultData() {}
	
	
	

	@Override
	public void initView() {
		//头视图
		super.initView();
		publishActLL = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_yue_head, null);
		pullToRefreshView.getRefreshableView().addHeaderView(publishActLL);
		// The button is looked up through contextView rather than the inflated header.
		publishActTV = (TextView) contextView.findViewById(R.id.publish_act_tv);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		publishActTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the publish page with an empty string argument.
				UIHelper.startPublishActActivity(activity,"");
			}
		});
	}
	
	@Override
	public String resetData() {
		// Filters to the "travel" category; paging matches loadMoreData except the page is fixed
		// at 1.
		return ArticleApi.getActListUrl(1, pageSize, "travel", "","");
	}
	@Override
	public String loadMoreData(int pageIndex) {
		return ArticleApi.getActListUrl(pageIndex, pageSize, "travel","","");
	}

	@Override
	protected List<Article> parseArticles(String json) {
		// Returns the article list of the parsed HotestParcelable, or null when parsing yields
		// nothing.
		return 	ParseUtils.parseHotestParcelable(app, json) == null ? null:
			ParseUtils.parseHotestParcelable(app, json).getArt();
	}

	@Override
	public void onSuccess(int what, String response) {
		super.onSuccess(what, response);
		switch (what) {
		case 1001:
			// articles comes from the base class; caching it lets showCacheData show the last
			// loaded list on the next start.
			cacheHelper.saveObject("YueArticleList", articles);
			break;

		default:
			break;
		}
	}
	
}
