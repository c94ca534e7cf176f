/*
 * Hosts a conversation list fragment in fragment_container under a titled action bar. The fragment
 * gets a "ComeFrom" argument naming this activity as its caller.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.ConverListFragment;

public class MyConverListActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragemt_container);
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("我的话题");

		Bundle args = new Bundle();
		args.putString("ComeFrom", "MyConverListActivity");
		redirectTo(new ConverListFragment(), args, R.id.fragment_container);
	}

	/**
	 * The analytics name is the action bar title, so it depends on the title set in onCreate.
	 */
	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

}
