/*
 * Base for activities that hold fragments in a ViewPager with a tab strip. Subclasses set TITLES
 * and call initTabs. The adapter takes its page count and titles from TITLES and its pages from
 * the fragments list, so the two must match in length and order. Fragments register
 * OnUpdateListener objects to receive data the activity broadcasts, and one OnBackPressedListener
 * can be set to decide back handling. The page-change callbacks are empty hooks for subclasses.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BaseTabFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{
	/**
	 * The page count comes from this array, not from fragments, so with the default empty array
	 * the pager shows no pages.
	 */
	protected String[] TITLES = {};
	 
	protected FragmentPagerAdapter adapter;
	protected ViewPager pager;
	protected TabPageIndicator indicator;
	protected List<Fragment> fragments = new ArrayList<Fragment>(); 
	private List<OnUpdateListener> updateListeners = new ArrayList<OnUpdateListener>(0);
	
	public interface OnUpdateListener{
		void onUpdate(Object object);
		void onResetFragments(int index,Intent data);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			// Subclasses may override getPagerItem to replace or wrap the stored fragment for a
			// given position.
			return getPagerItem(position, fragment);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo leaves any position below TITLES.length unchanged, and getCount keeps
			// positions in that range.
			return TITLES[position % TITLES.length];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	} 
       
	protected void initTabs(List<Fragment> fragments,ViewPager pager,TabPageIndicator indicator){
		// The list is stored even when pager or indicator is null, before the early return.
		this.fragments=fragments;
		if(pager==null || indicator==null) return;
		this.pager=pager;
		this.indicator=indicator;
		
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// An offscreen limit equal to the page count keeps every page alive, so no fragment is
		// torn down when the user swipes away from it.
		pager.setOffscreenPageLimit(TITLES.length);
		indicator.setViewPager(pager);
		// With zero or one title the strip is hidden, and this activity is not registered for page
		// changes.
		if(TITLES.length<=1){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE); 
			indicator.setOnPageChangeListener(this);
		}
	}
	
	public void setUpdateListener(OnUpdateListener updateListener){
		updateListeners.add(updateListener);
	}
	
	/**
	 * Sends the same object to every listener in registration order; a listener added twice is
	 * called twice.
	 */
	public void onUpdateFragments(Object object){
		for(OnUpdateListener updateListener:updateListeners){
			updateListener.onUpdate(object);
		}
	}
	
	public void onResetFragments(int index,Intent data){
		for(OnUpdateListener updateListener:updateListeners){
			updateListener.onResetFragments(index,data);
		}
	}
	
	private OnBackPressedListener backPressedListener;
	
	public interface OnBackPressedListener{
		boolean onBack();
	}
	
	public void setBackPressedListener(OnBackPressedListener backPressedListener){
		this.backPressedListener=backPressedListener;
	}

	/**
	 * Returns whatever the registered handler decides; setBackPressedListener must have been
	 * called first.
	 */
	public boolean onBackPressedListener(){
		return backPressedListener.onBack();
	}
	
	public void onUpdateListeners(Object[] object){
		// Pairs object[i] with the i-th registered listener; if the array length and the listener
		// count differ, nothing is sent.
		if(object.length==updateListeners.size()){
			for(int i=0;i<updateListeners.size();i++){
				updateListeners.get(i).onUpdate(object[i]);
			}
		}
	}
	
	protected Fragment getPagerItem(int position,Fragment fragment) {
		return fragment;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		
	}
 
}
