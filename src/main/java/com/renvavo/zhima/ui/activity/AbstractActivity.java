package com.renvavo.zhima.ui.activity;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base for Sherlock activities that must name their page for analytics.
 */
public abstract class AbstractActivity extends SherlockActivity{

	/**
	 * Get current page's name, used for analytics
	 */
	protected abstract String getAnalytics();
	
}
