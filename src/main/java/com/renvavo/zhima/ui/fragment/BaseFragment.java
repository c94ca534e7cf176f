package com.renvavo.zhima.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.analytics.AnalyticsUtil;

/**
 * Base of the app's fragments: the app, the host activity, the root view, and the page name
 * reported to analytics while the fragment is shown.
 */
public class BaseFragment extends AbFragment {

	protected AppContext app = AppContext.getInstance();
	/** The host activity, set in onCreate. */
	protected Activity activity;
	/** The root view made in onCreateView. */
	protected View contextView;
	/** The page's type, from the argument "currentType" (0 when absent). */
	protected int pageType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			pageType = args.getInt("currentType", 0);
		}
	}

	/**
	 * The host passes on a result of startActivityForResult that this page may need (after a
	 * login, for instance). Nothing to do here.
	 */
	public void resolveActivityResult(int requestCode, Intent data) {
	}

	/** Called each time the page becomes visible: resumed while shown, or shown again. */
	protected void onShow() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isResumed()) {
			onShow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			onShow();
		}
		if (analytics != null) {
			AnalyticsUtil.onPageStart(analytics);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (analytics != null) {
			AnalyticsUtil.onPageEnd(analytics);
		}
	}

	@Override
	protected void setAnalytics(String analytics) {
		this.analytics = analytics;
	}
}
