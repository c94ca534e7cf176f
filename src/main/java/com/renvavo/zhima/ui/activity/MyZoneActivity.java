/*
 * Shows the personal zone screen by placing a new ZoneFragment into the layout's container and
 * gives a fixed screen name for analytics.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.fragment.ZoneFragment;

/**
 * 我的空间
 */

public class MyZoneActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		initActionBar();
		// The layout has to be set before redirectTo, so that R.id.container exists when the
		// fragment is placed.
		setContentView(R.layout.activity_my_zone);
		redirectTo(new ZoneFragment(), null, R.id.container);
	}

	@Override
	protected String getAnalytics() {
		return "我的空间";
	}

}
