// Stand-in for ActionBarSherlock's SherlockFragmentActivity (com.actionbarsherlock.app), whose real classes cannot run
// beside support-v4 28: FragmentActivity with the Sherlock calls over the platform action bar.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

public class SherlockFragmentActivity extends FragmentActivity {

	private ActionBar mSupportActionBar = null;

	/** The action bar wrapper; it keeps its values even when the window has no action bar. */
	public ActionBar getSupportActionBar() {
		if (mSupportActionBar == null) {
			mSupportActionBar = new ActionBar(this);
		}
		return mSupportActionBar;
	}

	/** Sets the window progress bar, 0 to 10000 (Window.PROGRESS_START to PROGRESS_END). */
	public void setSupportProgress(int progress) {
		setProgress(progress);
	}

	/** The long form Sherlock code calls; it requests the same window feature. */
	public boolean requestWindowFeature(long featureId) {
		return requestWindowFeature((int) featureId);
	}
}
