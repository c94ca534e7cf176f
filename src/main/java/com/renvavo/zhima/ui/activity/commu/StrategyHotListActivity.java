/*
 * Opens StrategyListFragment in the container layout under a back button and a fixed title,
 * passing a ComeFrom argument set to this activity's name.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.os.Bundle;
import android.view.View;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.StrategyListFragment;

public class StrategyHotListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragemt_container);
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("热门攻略");
		Bundle args = new Bundle();
		args.putString("ComeFrom", "StrategyHotListActivity");
		redirectTo(new StrategyListFragment(), args, R.id.fragment_container);
	}

	/**
	 * The analytics name is the action bar title text.
	 */
	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}
}
