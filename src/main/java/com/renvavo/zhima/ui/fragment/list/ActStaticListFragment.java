/*
 * Shows a fixed list of related activities inside a BaseTabFragmentActivity. onCreateView inflates
 * the layout, wires item clicks, installs an EventAdapter over an empty list and registers an
 * update listener on the host activity, then hooks scroll tracking onto the list. Data arrives
 * only when the activity calls onUpdate with an Article, whose related articles refill the
 * adapter, or else the no-data text is shown. Tapping a row opens an activity or a place detail
 * page depending on its category flag.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.adapter.EventAdapter;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关活动列表
 *
 */
public class ActStaticListFragment extends BaseScrotabListFragment implements AdapterView.OnItemClickListener{

	private View contextView;
	private ListView mListView;
	private EventAdapter eventAdapter;
	/**
	 * Empty list handed to the adapter until the host pushes data through onUpdate.
	 */
	private List<Article> articleList = new ArrayList<Article>(0);
	private TextView nodataTextView;
	protected AppContext app = AppContext.getInstance();// 全局Context
	private int itemWidth;
	private ObservableRelativeLayout obRelativeLayout;
	private int screenWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("相关活动列表");
		screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
		itemWidth = screenWidth - DensityUtil.dipToPx(app, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_act_static_list, container, false);
		mListView = (ListView) contextView.findViewById(R.id.list_static_article);
		nodataTextView = (TextView) contextView.findViewById(R.id.nodata);
		// initView must run before initLVScrollStatus, which needs obRelativeLayout, and initData
		// needs mListView, already found above.
		initView();//初始化视图
		initListener();//初始化事件
		initData();//初始化数据
		initLVScrollStatus(obRelativeLayout, mListView);
		return contextView;
	}

	public void initView() {
		obRelativeLayout = (ObservableRelativeLayout) contextView.findViewById(R.id.layout_detail_relative);
	}

	public void initData() {
		// The adapter survives view recreation, so rows loaded earlier are kept.
		if (eventAdapter == null) {
			eventAdapter = new EventAdapter(activity,itemWidth,articleList);
		}
		mListView.setAdapter(eventAdapter);
		activity.setUpdateListener(new BaseTabFragmentActivity.OnUpdateListener() {
			
			@Override
			public void onUpdate(Object object) {
				updateData(object);//更新数据
			}
			
			@Override
			public void onResetFragments(int requestCode, Intent data) {
				
			}
		});
	}

	protected void initListener() {
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 更新数据
	 */
	private void updateData(Object object) {
		// The host must pass an Article; any other object throws ClassCastException here.
		Article article = (Article)object;
		// With no related articles the adapter is not cleared, so any rows it already held remain
		// under the no-data text.
		if (CollectionUtils.isNonempty(article.getRel())) {
			eventAdapter.resetData(article.getRel(),article.getServerTime());
		}else {
			if (nodataTextView != null) {
				nodataTextView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Article act = (Article) parent.getItemAtPosition(position);
		if (act != null) {
			act.setIsRead(true);
			// A flag of "act" opens the activity detail page; every other flag opens the place
			// detail page.
			if (act.getCatFlag().equals("act")) {
				UIHelper.startActDetailActivity(activity, act);
			}else {
				UIHelper.startPlaceDetailActivity(activity, act);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void resolveActivityResult(int requestCode, Intent data) {
	}
	 
	
}
