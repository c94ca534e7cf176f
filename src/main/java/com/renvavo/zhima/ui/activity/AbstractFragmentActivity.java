/*
 * Base fragment activity that makes subclasses supply an analytics page name and offers redirectTo
 * for swapping a fragment into a container.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class AbstractFragmentActivity extends SherlockFragmentActivity {
	/**
	 * Get current page's name, used for analytics
	 */
	protected abstract String getAnalytics();

	/**
	 * Set analytics string
	 */
	protected abstract void setAnalytics(String ana);

	/**
	 * Redirect to a fragment;
	 */
	protected void redirectTo(Fragment frag, Bundle bundle, int layoutId) {
		// A fragment that is already added is skipped, so repeated calls with the same instance do
		// nothing.
		if(!frag.isAdded()){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (bundle != null) {
				frag.setArguments(bundle);
			}
			// commitAllowingStateLoss avoids an exception when called after state is saved, but
			// the change may be lost if the activity is restored.
			transaction.replace(layoutId, frag).commitAllowingStateLoss();
		}
	}
}
