/*
 * Shows the category list. onCreate sets up the views and adapter; then, while the list is still
 * empty, it opens the cached copy and, when online, requests fresh data under id 1001. The adapter
 * is created once over the categories list object. resetData repeats the network request when a
 * connection exists, and otherwise shows a toast.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.util.CollectionUtils;
import com.renvavo.zhima.util.ObjectCache;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.api.ApiUrls;
import com.renvavo.zhima.api.http.HttpRequest;
import com.renvavo.zhima.api.http.ResponseListener;
import com.renvavo.zhima.ui.adapter.CategoryAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  分类页
 *
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener  {
	/**
	 * 搜索框
	 */
	private RelativeLayout searchBar;
	/**
	 * 分类列表
	 */
	private NoScrollListView listView;

	/**
	 * 分类adpater
	 */
	CategoryAdapter adapter;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;

	/**
	 * 正在载入进度框
	 */
	LoadingDialog loadingDialog;

	/**
	 * 本地缓存离线分类数据
	 */
	ObjectCache<List<Cat>> categoryCache = new ObjectCache<List<Cat>>();
	/**
	 * 原始分类列表
	 */
	List<Cat> categories = new ArrayList<Cat>();
	/**
	 * 标题分类
	 */
	List<Cat> topCategories = new ArrayList<Cat>();

	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener categoryClickListener = new CategoryItemClickListener(this);
	/**
	 * 选择类别点击事件
	 */
	private AdapterView.OnItemClickListener listClickListener = new CategorySelectClickListener(this);
	/**
	 * 加载分类响应结果监听器
	 */
	private ResponseListener<String> responseListener = new CategoryResponseListener(this);

	/**
	 * The request is built with the shared responseListener, and the caller picks the request id.
	 */
	private void requestCategories(int requestId) {
		String url = ApiUrls.getCategoryUrl(appContext);
		HttpRequest request = new HttpRequest(0, url, responseListener);
		appContext.addRequestQueue(requestId, request, false,this);
	}
	
	private void initViews() {
		rightView.setVisibility(View.VISIBLE);
		titleView.setText("分类");
		loadingDialog = new LoadingDialog(this, R.style.MyDialog);
		searchBar = (RelativeLayout) findViewById(R.id.searchbar_layout);
		listView = (NoScrollListView) findViewById(R.id.category_list);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(listClickListener);

		searchBar.setOnClickListener(this);
	}

	private void setupAdapter() {
		// Created once and kept, so the same categories list instance stays bound to the list
		// view.
		if(adapter == null) {
			adapter = new CategoryAdapter(this, screenWidth,categories);
		}
		listView.setAdapter(adapter);
	}

	final void loadCachedCategories() {
		// The cache is read under the key "CategorysList" and handed to CategoryCacheCallback.
		categoryCache.openObject("CategorysList", new CategoryCacheCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchbar_layout: //分类搜索
			Navigator.startSearchActivity(this, "action");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_category);
		screenWidth = AppContext.getManagement().displayMetrics(this).widthPixels;
		initTitleBar();
		initViews();
		bindListeners();
		setupAdapter();

		// The cache is opened before the network request, so cached categories can fill the list
		// even offline; while offline, only a toast is added.
		if (!CollectionUtils.isNonempty(categories)) {
			loadCachedCategories();
			if (appContext.isNetworkConnected()) {
				requestCategories(1001);
			} else {
				Navigator.showToastShort(this, getString(R.string.no_signal_remind));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a dialog that is still showing before the activity's window goes away.
		if(loadingDialog!=null & loadingDialog.isShowing())
			loadingDialog.cancel();
		super.onDestroy();
	}
	// 重新加载
	public void resetData() {
		if (!appContext.isNetworkConnected()) {
			Navigator.showToastShort(this, getString(R.string.no_signal_remind));
		} else {
			requestCategories(1001);
		}


	}

}
