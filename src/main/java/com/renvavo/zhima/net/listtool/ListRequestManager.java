/*
 * Drives list loading for a screen: a ListRequest supplies the reset and load-more URLs and
 * consumes responses, while a PullRefreshTool supplies the refresh and load-more gestures. handle
 * wires the tool's listener so each gesture becomes a GET or POST request tagged WHAT_RESET or
 * WHAT_LOADMORE. The shared listener hands every result back to the ListRequest with that tag.
 * setPrimeViews must already have been called on the tool, since setAdapter and setRefreshListener
 * use its view.
 */
package com.renvavo.zhima.net.listtool;

import android.text.TextUtils;
import android.widget.ListAdapter;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

import java.util.Map;

/**
 * 加载列表数据的管理类
 * 
 */
public class ListRequestManager {

	private ListRequest listRequest;
	private AppContext app = AppContext.getInstance();

	public ListRequestManager(ListRequest actInterface) {
		listRequest = actInterface;
	}

	public ListRequest getActInterface() {
		return listRequest;
	}

	/**
	 * 加载列表数据的通用方法
	 * 
	 * @param keeped
	 *            加载标记量，为了防止页面刷新时触发重复加载，比如启动默认加载后，pulltorefresh的setRefreshing方法也会触发加载
	 * @param pullRefreshTool
	 *            刷新加载视图
	 * @param adapter
	 *            列表数据适配器
	 */
	public void handle(boolean keeped, final PullRefreshTool pullRefreshTool,
			ListAdapter adapter) {
		handle(keeped, 0, null, pullRefreshTool, adapter);
	}
	/**
	 * 加载列表数据的Post通用方法
	 * 
	 * @param keeped
	 *            加载标记量，为了防止页面刷新时触发重复加载，比如启动默认加载后，pulltorefresh的setRefreshing方法也会触发加载
	 * @param params
	 * @param pullRefreshTool
	 *            刷新加载视图
	 * @param adapter
	 *            列表数据适配器
	 */
	public void handlePost(boolean keeped,Map<String, String> params,
			final PullRefreshTool pullRefreshTool,
			ListAdapter adapter) {
		handle(keeped, 1, params, pullRefreshTool, adapter);
	}
	/**
	 * method 0 means GET and 1 means POST, and params is used only for POST. Nothing happens when
	 * pullRefreshTool is null.
	 */
	private void handle(boolean keeped, final int method,
			final Map<String, String> params,
			final PullRefreshTool pullRefreshTool,
			ListAdapter adapter) {
		if(pullRefreshTool!=null){
			pullRefreshTool.setAdapter(adapter);
			pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
				
				@Override
				public void onRefresh() {
					if (!app.isNetworkConnected()) {
						UIHelper.showToastShort(app,
								app.getString(R.string.network_not_connected));
						// Offline, no request is sent. finishRefresh recounts the adapter, which
						// also advances the tool's page index when the list is not empty.
						pullRefreshTool.finishRefresh();
					} else {
						ayncLoad(method, listRequest.resetData(),params,ListRequest.WHAT_RESET);
					}
				}
				
				@Override
				public void onLoadMore(int pageIndex) {
					// When offline, load-more is made clickable again on the same page.
					if (!app.isNetworkConnected()) {
						UIHelper.showToastShort(app,
								app.getString(R.string.network_not_connected));
						pullRefreshTool.setTimeOut();
					} else {
						ayncLoad(method, listRequest.loadMoreData(pageIndex),params,ListRequest.WHAT_LOADMORE);
					}
					
				}
			});
			// keeped true only shows the default data, with no request. Otherwise the fetch runs
			// only when connected: with pull-to-refresh enabled it goes through doPullRefreshing,
			// which calls the onRefresh above; otherwise the reset request is sent directly.
			if(!keeped){
				//1，展示空白时的缓存模式，加载缓存中的数据
				listRequest.showCacheData();
				//2，从网络加载数据
				if (app.isNetworkConnected()) {
					if (pullRefreshTool.isPullToRefreshEnabled()) {
						pullRefreshTool.doPullRefreshing();
					}else{
						ayncLoad(method, listRequest.resetData(),params,ListRequest.WHAT_RESET);
					}
				}
			}else{
				//没有刷新，只是退出跳回来，显示默认数据
				listRequest.showDefaultData();
			}
		}
	}
	

	/**
	 * Any method value other than 0 or 1 sends nothing.
	 */
	private void ayncLoad(int method,String url,Map<String, String> params,int what){
		switch (method) {
		case 0:
			doGet(url, what);
			break;
		case 1:
			doPost(url, params, what);
			break;
		default:
			break;
		}
	}
	
	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			listRequest.onSuccess(what, response);
		}

		@Override
		protected void onError(int what, int errorcode, String errormsg) {
			listRequest.onError(what, errorcode, errormsg);
		}
	};
	
	public void doGet(String url,int what){
		// An empty or null URL from the ListRequest skips the request, so no callback follows.
		if(!TextUtils.isEmpty(url)){
			 // 0: GET
			 StringRequest request = new StringRequest(0,url,
					 listener);
			 app.addRequestQueue(what, request, false, this);
		}
	}
	public void doPost(String url,Map<String, String> params,int what) {
        if(!TextUtils.isEmpty(url)){
        	// 1: POST
        	StringRequest request = new StringRequest(1,url,
        			 listener);
        	 request.putParams(params);
        	 app.addRequestQueue(what, request,false,this);
        }
	}
	}
