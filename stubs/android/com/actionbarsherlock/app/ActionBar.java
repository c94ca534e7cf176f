// Stand-in for ActionBarSherlock's ActionBar (com.actionbarsherlock.app): a small wrapper over the
// platform action bar; ActionBarSherlock 4.4.0 cannot run beside support-v4 28.
package com.actionbarsherlock.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Forwards to the activity's platform {@link android.app.ActionBar}. When the activity has no
 * action bar (a theme or window feature without one) the values are kept and nothing is shown.
 */
public class ActionBar {

	public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

	private final Activity mActivity;
	private int mDisplayOptions = 0;
	private View mCustomView = null;

	ActionBar(Activity activity) {
		mActivity = activity;
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			mDisplayOptions = bar.getDisplayOptions();
		}
	}

	private android.app.ActionBar platformBar() {
		return mActivity.getActionBar();
	}

	public void setDisplayOptions(int options) {
		mDisplayOptions = options;
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setDisplayOptions(options);
		}
	}

	public int getDisplayOptions() {
		return mDisplayOptions;
	}

	/** Inflates resId as the custom view; it is shown when DISPLAY_SHOW_CUSTOM is set. */
	public void setCustomView(int resId) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setCustomView(resId);
			mCustomView = bar.getCustomView();
		} else {
			mCustomView = LayoutInflater.from(mActivity).inflate(resId, null);
		}
	}

	public View getCustomView() {
		return mCustomView;
	}
}
