/*
 * Hosts two tabs, "攻略" and "话题", each backed by its own list fragment, and drives the host
 * activity's action bar while shown. onCreate fixes the titles and child fragments. onCreateView
 * configures the action bar and builds the pager with its indicator. onPageSelected records the
 * current tab, and the right action bar button reads it to decide which editor to open. Activity
 * results are passed on to every child list.
 */
package com.renvavo.zhima.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.fragment.list.BaseListFragment;
import com.renvavo.zhima.ui.fragment.list.ConverListFragment;
import com.renvavo.zhima.ui.fragment.list.StraRecListFragment;

import java.lang.reflect.Field;

/**
 * CommuHomeFragment 玩法界面，包含攻略和话题两个Tab
 * 
 * 
 */
public class CommuHomeFragment extends BaseTabFragment {
	
	/**单例模式*/
	private static CommuHomeFragment instance = new CommuHomeFragment();
	
	/**主Activity*/
	private MainActivity activity;
	
	/**当前Fragment所选中的页数*/
	private int selectPage =  0;
	
	/**
	 * Returns the single instance created when the class loads.
	 */
	public static CommuHomeFragment getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		TITLES = new String[]{"攻略", "话题"};
		// Children are added only while the list is empty, so a repeated onCreate on the same
		// instance does not duplicate the tabs.
		if (!CollectionUtils.isNonempty(fragments)) {
			fragments.add(new StraRecListFragment());
			fragments.add(new ConverListFragment());
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The action bar is reapplied each time the view is created, because these views belong to
		// the activity rather than to this fragment.
		initParentActionBar();
		contextView = inflater.inflate(R.layout.fragment_news, container, false);
		
		ViewPager pager = (ViewPager) contextView.findViewById(R.id.viewpager);
		TabPageIndicator indicator = (TabPageIndicator) contextView.findViewById(R.id.indicator);
		initTabs(fragments, pager, indicator);
		
		return contextView;
	}
	
	private void initParentActionBar() {
		// 初始化父actionbar
		activity.actionbarTitle.setVisibility(View.VISIBLE);
		activity.actionbarTitle.setText("玩法");
		activity.actionbarTitleIV.setVisibility(View.GONE);
		
		//左边按钮设置为个人中心
		activity.leftIV.setVisibility(View.VISIBLE);
		activity.leftIV.setImageResource(R.drawable.icon_individual);
		activity.rightIV.setVisibility(View.GONE);
		activity.logoTV.setVisibility(View.GONE);
		activity.leftTV.setVisibility(View.GONE);
		activity.rightTV.setVisibility(View.GONE);
		
		//右边按钮设置为发信息
		activity.rightIV.setVisibility(View.VISIBLE);
		activity.rightIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_post_massage));
		activity.menuBTN.setVisibility(View.GONE);
		
		activity.searchParent.setVisibility(View.GONE);
		activity.commuSearchParent.setVisibility(View.GONE);
		//设置左右按钮的监听事件
		activity.leftParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入我的界面
				UIHelper.startMyZoneActivity(activity);
			}
		});
		
		activity.rightParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens unless the user is logged in. Tab 0 opens the strategy editor
				// and tab 1 the conversation editor; any other value does nothing.
				if(app.isLogin(activity)){
					switch(selectPage){
					case 0:
						UIHelper.startStrategyEditActivity(activity, null);
						break;
					case 1:
						UIHelper.startConverEditActivity(activity, null);
						break;
					}
				}
				
			}
		});
		// Clears any click handler on the middle area of the action bar.
		activity.middleParent.setOnClickListener(null);
	}
	
	@Override
	public void resolveActivityResult(int requestCode, Intent data) {
		// Each child must be a BaseListFragment, or this cast throws.
		for(Fragment f : fragments){
			((BaseListFragment) f).resolveActivityResult(requestCode, data);
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// The value is only recorded here; the right button reads it when clicked.
		selectPage = position;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private child manager field by reflection after detaching;
		// any reflection failure is rethrown as a RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	 
}
