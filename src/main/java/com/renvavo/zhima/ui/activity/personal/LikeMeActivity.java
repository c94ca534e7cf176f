/*
 * Shows the users who liked the current user. It puts one list fragment into fragment_container
 * under an action bar with a back icon.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.LikeMeUserListFragment;

public class LikeMeActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likeme_user);
		initView();
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("赞我的人");
		redirectTo(new LikeMeUserListFragment());
	}

	/**
	 * Replaces whatever fragment the container holds. commitAllowingStateLoss lets the commit go
	 * through even after state is saved, but the change can be lost if the activity is restored.
	 */
	public void redirectTo(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.commitAllowingStateLoss();
	}

}
