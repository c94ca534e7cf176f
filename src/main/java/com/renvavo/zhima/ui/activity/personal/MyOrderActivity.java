/*
 * Shows the user's orders in four tabs, each an order list fragment with a badge in a NumLayout.
 * Badges are set from stored per-uid counts in DbManager. Opening the screen or selecting a tab
 * resets that tab's badge and zeroes its database column. getPagerItem maps each tab position to
 * the orderType its fragment loads.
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
import com.renvavo.zhima.ui.fragment.list.OrderListFragment;
import com.renvavo.zhima.ui.widget.NumLayout;

public class MyOrderActivity extends BaseTabFragmentActivity {
	private NumLayout numLayout;
	private DbManager dbManager;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TITLES = new String[] { "待付款", "待消费", "已消费", "退款" };
		setContentView(R.layout.activity_content_tabpager);
		// dbManager and uid must be set before the badge and column updates later in onCreate.
		dbManager = new DbManager(this);
		uid = TokenUtils.getUser().getUserId();
		initActionBar();
		initView();
		// Four fragments and four badge views are made in title order, so badge index matches tab
		// index.
		for (int i = 0; i < TITLES.length; i++) {
			fragments.add(new OrderListFragment());
			View view = LayoutInflater.from(this).inflate(R.layout.item_num,
					null);
			numLayout.addItemView(view, TITLES[i]);
		}
		initTabs(fragments, pager, indicator);
		Num num = dbManager.getAllNums(uid);
		// Tab 0 is visible on opening, so its badge always gets -2. Tabs 1 to 3 get 0 when their
		// stored count (nouse, payed, refund) is positive and -2 otherwise.
		numLayout.setNums(0, -2);
		numLayout.setNums(1, num.getNouse() > 0 ? 0 : -2);
		numLayout.setNums(2, num.getPayed() > 0 ? 0 : -2);
		numLayout.setNums(3, num.getRefund() > 0 ? 0 : -2);
		// "nopay" is cleared at once because its tab is the one first shown.
		dbManager.updateColumenNum(uid, "nopay", 0);
		if (TITLES.length == 1) {
			numLayout.setVisibility(View.GONE);
		}
		numLayout.refreshNums();
	}

	private void initView() {
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		actionbarTitle.setText("我的订单");
		numLayout = (NumLayout) findViewById(R.id.numlayout_mynotice);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	@Override
	public void onPageSelected(int position) {
		numLayout.resetNum(position);
		// Positions 0 to 3 clear the "nopay", "nouse", "payed" and "refund" columns, the same
		// order as the titles.
		switch (position) {
		case 0:
			dbManager.updateColumenNum(uid, "nopay", 0);
			break;
		case 1:
			dbManager.updateColumenNum(uid, "nouse", 0);
			break;
		case 2:
			dbManager.updateColumenNum(uid, "payed", 0);
			break;
		case 3:
			dbManager.updateColumenNum(uid, "refund", 0);
			break;
		}
	}

	@Override
	protected Fragment getPagerItem(int position, Fragment fragment) {
		Bundle args = new Bundle();
		// Tab positions do not match the order types: position 0 gives 3, 1 gives 1, 2 gives 2 and
		// 3 gives 5.
		switch (position) {
		case 0:
			args.putInt("orderType", 3);
			break;
		case 1:
			args.putInt("orderType", 1);
			break;
		case 2:
			args.putInt("orderType", 2);
			break;
		case 3:
			args.putInt("orderType", 5);
			break;
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}

}
