/*
 * Shows the community's top categories as a grid header above a pull-to-refresh list of posts
 * ordered by time. initData builds the category adapter, adds the header views and runs the
 * inherited list setup. If no categories are loaded, it then requests them with request code 1003.
 * Responses come back through onSuccess, keyed by that code: 1003 parses, caches and shows the
 * categories, while 1001 caches the current post list. showCacheData refills both parts from the
 * same two cache keys. A click opens either a category list or a single post, depending on the
 * item type.
 */
package com.renvavo.zhima.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.adapter.CommunCatAdapter;
import com.renvavo.zhima.ui.fragment.list.AbComuListFragment;
import com.renvavo.zhima.ui.widget.NoScrollGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 宝贝社区第一栏Fragment
 * <p>显示宝贝社区的一级分类
 * 
 * 
 */
public class CommuFragment extends AbComuListFragment 
{

	/**
	 * Created eagerly when the class loads; getInstance always hands back this same object.
	 */
	private static CommuFragment instance = new CommuFragment();
	
	private NoScrollGridView commuGrid;

	private MainActivity activity;
	
	/** 分类适配器*/
	private CommunCatAdapter catAdapter;
	
	/** 宝贝社区分类列表*/
	private List<Cat> commuCats = new ArrayList<Cat>();
	
	/** 分类缓存*/
	private CacheHelper<List<Cat>> catCacheHelper = new CacheHelper<List<Cat>>(); 
	
	/**宝贝社区推荐列表缓存*/
	private CacheHelper<List<Communication>> commuCacheHelper = new CacheHelper<List<Communication>>();
	
	public static CommuFragment getInstance(){
		return instance;
	}
	
	private View mSecond;
	private View mheader;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAnalytics("宝贝社区");
		activity = (MainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void resolveActivityResult(int requestCode, Intent data) {
		// There is nothing to refresh until the inherited view setup has created the refresh tool.
		if(pullRefreshTool == null){
			return;
		}
		if(!app.isNetworkConnected()){
			// getString needs an attached fragment, so the toast is skipped once the fragment is
			// detached.
			if(isAdded()){
				UIHelper.showToastShort(activity, getString(R.string.network_not_connected));;
			}
		}else{
			//重新加载分类
			ayncLoadCats(1003);
		
			//重置List
			pullRefreshTool.resetRefreshing();
		}
	}
	
	@Override
	protected void initData() 
	{	
		if(catAdapter == null){
			catAdapter = new CommunCatAdapter(activity, commuCats);
		}	
		//初始化页面
		initHead();
		
		super.initData();
		
		// Categories are requested only while commuCats is empty; otherwise the list already
		// loaded is reused.
		if(!CollectionUtils.isNonempty(commuCats)){
			ayncLoadCats(1003);
		}
	}
	
	
	/**
	 * Both URLs ask for "time" ordering. A reset fetches page 1, and loadMoreData fetches the
	 * given page, each of pageSize items.
	 */
	@Override
	public String resetData() {
		//返回时间排序
		return UserApi.getCommunListUrl(app, "time" ,TokenUtils.getUser().getRid(), 0, 1, pageSize, 1);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		return UserApi.getCommunListUrl(app,"time",TokenUtils.getUser().getRid(), 0, pageIndex, pageSize, 1);
	}
	
	/**
	 * 异步加载宝贝Cat分类
	 * 
	 * @param what
	 */
	public void ayncLoadCats(int what)
	{
		final String url = UserApi.getCommunUrl(app); 
		// The request code passed as what comes back to onSuccess or onError, where it routes the
		// response.
		manager.doGet(url, what);
	}

	@Override
	public void onSuccess(int what, String response) 
	{
		super.onSuccess(what, response);
		switch (what) 
		{
			// The parsed list replaces commuCats and is saved under CatList for showCacheData
			// before it is shown. finishRefresh then ends the refresh indicator.
			case 1003:
				//解析社区分类
				commuCats = ParseUtils.parseCats(response);
				//缓存
				catCacheHelper.saveObject("CatList", commuCats);
				//刷新适配器
				catAdapter.resetData(commuCats);
				//完成刷新操作
				pullRefreshTool.finishRefresh();
				break;
			case 1001:
				// Saves whatever communications holds at this point; parseCommunications assigns
				// that field from the "topic" data.
				commuCacheHelper.saveObject("HomeCommuRecomList", communications);
				break;
		}
	}
	
	@Override
	public void onError(int what, int errorCode, String message) {
		super.onError(what, errorCode, message);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private mChildFragmentManager field by reflection
			// after detaching; any reflection failure is only printed.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object object = parent.getItemAtPosition(position);
		// Grid items are Cat and list items are Communication; null items and any other type are
		// ignored.
		if(object != null){
			if(object instanceof Cat){
				//查看分类
				Cat cat = (Cat) object;
				UIHelper.startCommunListActivity(activity, cat.getCid(), cat.getName());
			}else if (object instanceof Communication) {
				Communication info = (Communication) object;
				UIHelper.startCommunicationActivity(activity, info);
			}
		}
	}
	
	public void initHead(){
		//加载GridViewHeader
		mheader = LayoutInflater.from(activity).inflate(R.layout.fragment_communication_grid, null);
		//加载第二个界面
		mSecond = LayoutInflater.from(activity).inflate(R.layout.fragment_communication_second, null);
		
		// The grid is looked up inside mheader, but the grid itself, not mheader, is added to the
		// list as the first header, followed by mSecond.
		commuGrid = (NoScrollGridView) mheader.findViewById(R.id.commu_grid);
		commuGrid.setAdapter(catAdapter);
		commuGrid.setOnItemClickListener(this);
		
		//添加GridViewHeader进Lisview
		pullToRefreshView.getRefreshableView().addHeaderView(commuGrid);
		
		//添加第二个界面头距离
		pullToRefreshView.getRefreshableView().addHeaderView(mSecond);
	}
	
	@Override
	public void showCacheData() {
		// Cached categories go straight to the adapter without touching commuCats, which stays
		// empty until a 1003 response arrives.
		catCacheHelper.openObject("CatList", new CacheHelper.CacheListener<List<Cat>>() {
			@Override
			public void onRead(List<Cat> object) {
				catAdapter.resetData(object);
			}
		});
		
		commuCacheHelper.openObject("HomeCommuRecomList", new CacheHelper.CacheListener<List<Communication>>() {

			@Override
			public void onRead(List<Communication> commus) {
				initRefreshViews(commus); 
			} 
		});
	}

	@Override
	public void showDefaultData() {
		//NoOperation
	}
	
	@Override
	protected List<Communication> parseCommunications(String response) {
		// Stores the parsed posts in communications as well as returning them; that field is what
		// the 1001 branch caches.
		communications = ParseUtils.parseCommunications(response, "topic");
		return communications;
	}
}
