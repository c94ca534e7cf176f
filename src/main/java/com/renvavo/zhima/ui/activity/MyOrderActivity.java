/*
 * Shows the user's orders in four tabs: awaiting payment, awaiting use, used and refund. Each tab
 * is an OrderFragment with an unread marker. initViews clears the stored "nopay" count, reads the
 * remaining counts from NumManager to set the markers, then wires the pager, indicator and
 * NumLayout together.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Num;
import com.renvavo.zhima.data.NumManager;
import com.renvavo.zhima.ui.fragment.user.OrderFragment;
import com.renvavo.zhima.ui.widget.NumLayout;
import com.renvavo.zhima.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseFragmentActivity {

	static final String[] titles = new String[] { "待付款", "待消费", "已消费", "退款" };
	List<Fragment> fragments = new ArrayList<Fragment>();

	NumManager numManager;
	String userId;
	private NumLayout numLayout;

	private void initViews() {
		initTitleBar();
		rightView.setVisibility(View.VISIBLE);
		rightButton.setClickable(true);
		titleText.setText("我的订单");
		numLayout = (NumLayout) findViewById(R.id.num_layout_container);
		// Each title gets one OrderFragment and one inflated count item, in the same order.
		for (int i = 0; i < titles.length; i++) {
			fragments.add(new OrderFragment());

			View view = LayoutInflater.from(this).inflate(
					R.layout.item_notice_count, null);
			numLayout.addItemView(view, titles[i]);
		}

		// 先将待付款数量清零
		numManager.updateColumenNum(userId, "nopay", 0l);
		// The counts are read after the nopay column is cleared.
		Num num = numManager.getAllNums(userId);
		// Tab 0 always gets -2. Each other tab gets 0 when its stored count is positive and -2
		// otherwise: getNouse() of 2 gives tab 1 a 0. refreshNums applies all four values.
		numLayout.setNums(0, -2);
		numLayout.setNums(1, num.getNouse() > 0 ? 0 : -2);
		numLayout.setNums(2, num.getPayed() > 0 ? 0 : -2);
		numLayout.setNums(3, num.getRefund() > 0 ? 0 : -2);
		numLayout.refreshNums();

		OrderPagerAdapter adapter = new OrderPagerAdapter(this,
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// A limit of 4 with four pages keeps every page alive.
		pager.setOffscreenPageLimit(titles.length);
		
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		numLayout.setIndicator(indicator);
		numLayout.setOnPageChangeListener(new OrderPageChangeListener(this));

		// With four fixed titles this branch does not hide anything.
		if (titles.length == 1) {
			indicator.setVisibility(View.GONE);
			numLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator);
		numManager = new NumManager(this);
		// userId must be set before initViews, which passes it to NumManager.
		userId = SessionManager.getUser().getUserId();
		initViews();
	}
}
