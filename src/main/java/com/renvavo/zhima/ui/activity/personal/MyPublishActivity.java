/*
 * Opens a two-tab pager whose titles and fragments are set up in onCreate and handed to initTabs
 * from BaseTabFragmentActivity. Opening the screen clears the "newdot_mypublish" flag in the
 * public preferences, and the right action-bar button opens an image folder picker. A result for
 * request 101 with RESULT_OK is passed to onResetFragments.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.CommuHotListFragment;
import com.renvavo.zhima.ui.fragment.list.CommuPubListFragment;

public class MyPublishActivity extends BaseTabFragmentActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initTabs, in the same order as the fragments added below: "广场" pairs with
		// CommuHotListFragment and "我的" with CommuPubListFragment.
		TITLES = new String[] { "广场", "我的"};
		app.getPublicPreference().edit().remove("newdot_mypublish").commit();
		
		setContentView(R.layout.activity_content_tabpager);
		initActionBar();
		// initView finds pager and indicator, so it must run before initTabs uses them.
		initView();
		
		fragments.add(new CommuHotListFragment());
		fragments.add(new CommuPubListFragment());
		
		initTabs(fragments, pager, indicator);
	}
	
	public void initView(){
		leftIV.setVisibility(View.VISIBLE);
		rightIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		rightIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_photo));
		
		actionbarTitle.setText("成长记录");
		rightParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.startShowImageFolderActivity(MyPublishActivity.this, 0, true, false);
			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
	}
	
	protected Fragment getPagerItem(int currentType, Fragment fragment) {
		// Stores currentType in the given fragment's arguments and returns that same fragment.
		Bundle args=new Bundle();
		args.putInt("currentType", currentType);
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				onResetFragments(requestCode, data);
				break;
			}
		}
	}
}
