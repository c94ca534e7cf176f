/*
 * Shows notices in tabs, each with a badge in a NumLayout. Activated users get three tabs; others
 * get only the system tab, with the badges hidden. Unread counts come from DbManager per uid.
 * Opening or selecting a tab resets its badge and zeroes the matching column in the database.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Num;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.database.DbManager;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.NoticeListFragment;
import com.renvavo.zhima.ui.widget.NumLayout;

public class MyNoticeActivity extends BaseTabFragmentActivity {
	private DbManager dbManager;
	private NumLayout numLayout;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The number of titles drives how many fragments and badges are made and which columns are
		// cleared below.
		if (TokenUtils.isActivated()) {
			TITLES = new String[] { "我的动态", "个人通知", "系统通知" };
		} else {
			TITLES = new String[] { "系统通知" };
		}

		setContentView(R.layout.activity_content_tabpager);

		uid = TokenUtils.getUser().getUserId();
		initActionBar();
		initView();
		// One fragment and one badge view are made per title, in the same order, so badge index
		// matches tab index.
		for (int i = 0; i < TITLES.length; i++) {
			fragments.add(new NoticeListFragment());
			View view = LayoutInflater.from(MyNoticeActivity.this).inflate(
					R.layout.item_num, null);
			numLayout.addItemView(view, TITLES[i]);
		}
		initTabs(fragments, pager, indicator);
		dbManager = new DbManager(this);
		Num num = dbManager.getAllNums(uid);
		// The first tab is the one shown on opening, so its badge always gets the -2 value. Tabs 1
		// and 2 get 0 when the stored count is positive and -2 otherwise.
		numLayout.setNums(0, -2);
		if (TITLES.length > 1) {
			numLayout.setNums(1, num.getMy() > 0 ? 0 : -2);
			numLayout.setNums(2, num.getSystem() > 0 ? 0 : -2);
			// The "news" column is cleared at once because the first tab is visible on entry; the
			// single-tab case clears "system" instead.
			dbManager.updateColumenNum(uid, "news", 0);
		} else {
			numLayout.setVisibility(View.GONE);
			dbManager.updateColumenNum(uid, "system", 0);
		}
		numLayout.refreshNums();
	}

	private void initView() {
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		actionbarTitle.setText("消息");
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		numLayout = (NumLayout) findViewById(R.id.numlayout_mynotice);
	}

	@Override
	public void onPageSelected(int position) {
		numLayout.resetNum(position);
		switch (position) {
		case 0:
			dbManager.updateColumenNum(uid, "news", 0);
			break;
		case 1:
			dbManager.updateColumenNum(uid, "mine", 0);
			break;
		case 2:
			dbManager.updateColumenNum(uid, "system", 0);
			break;
		}
	}

	@Override
	protected Fragment getPagerItem(int position, Fragment fragment) {
		Bundle args = new Bundle();
		// tabs are listed in reverse order of the notice type
		args.putInt("currentType", TITLES.length - 1 - position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

}
