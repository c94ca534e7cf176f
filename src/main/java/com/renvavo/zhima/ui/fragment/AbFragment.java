package com.renvavo.zhima.ui.fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Description : 所有Fragment的基类
 * 
 * 
 */

public abstract class AbFragment extends SherlockFragment {
	
	/** 统计分析所用的名称 */
	protected String analytics;
	
	/**
	 * 功能描述：子fragment设置统计所用到的每个fragment的名字
	 * 
	 */
	protected abstract void setAnalytics(final String analytics);

}
