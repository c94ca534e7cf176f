/*
 * Shows message tabs with unread markers. A logged-in user gets three NoticeFragment tabs; a
 * logged-out user gets only the system notice tab, with the indicator and count row hidden.
 * initViews clears the stored "news" count, reads all counts back through NumManager and sets each
 * tab's marker before wiring the pager, indicator and NumLayout together.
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
import com.renvavo.zhima.ui.fragment.user.NoticeFragment;
import com.renvavo.zhima.ui.widget.NumLayout;
import com.renvavo.zhima.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class MyNoticeActivity extends BaseFragmentActivity {

	List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Not static, because initViews replaces it with a single title for logged-out users.
	 */
	String[] titles = new String[] { "我的动态", "个人通知", "系统通知" };

	NumManager numManager;
	String userId;

	private void initViews() {
		rightView.setVisibility(View.VISIBLE);
		rightButton.setClickable(true);
		titleText.setText("消息");

		if (!app.isLogin()) {
			titles = new String[] { "系统通知" };
		}

		numLayout = (NumLayout) findViewById(R.id.num_layout_container);
		// Each title gets one NoticeFragment and one inflated count item in numLayout, in the same
		// order.
		for (int i = 0; i < titles.length; i++) {
			fragments.add(new NoticeFragment());
			
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_notice_count, null);
		
			numLayout.addItemView(view, titles[i]);
		}
		// 先将动态数量清零
		numManager.updateColumenNum(userId, "news", 0l);
		// The counts are read after the news column is cleared, so they reflect that reset.
		Num num = numManager.getAllNums(userId);

		// Tab 0 always gets -2. Tabs 1 and 2 get 0 when their stored personal or system count is
		// positive and -2 otherwise: getSystem() of 3 gives 0, and 0 gives -2.
		numLayout.setNums(0, -2);
		if (titles.length > 1) {
			numLayout.setNums(1, num.getMy() > 0 ? 0 : -2);
			numLayout.setNums(2, num.getSystem() > 0 ? 0: -2);
		}
		numLayout.refreshNums();

		NoticePagerAdapter adapter = new NoticePagerAdapter(this,
				getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive.
		pager.setOffscreenPageLimit(3);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// The indicator and the page listener both attach to numLayout, which also holds the count
		// items.
		numLayout.setIndicator(indicator);
		numLayout.setOnPageChangeListener(new NoticePageChangeListener(this));

		if (titles.length == 1) {
			indicator.setVisibility(View.GONE);
			numLayout.setVisibility(View.GONE);
		}

	}

	private NumLayout numLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator);
		numManager = new NumManager(this);
		// userId is read before initViews, which passes it to NumManager.
		userId = SessionManager.getUser().getUserId();
		// initTitleBar runs here, before initViews, which uses the title bar fields.
		initTitleBar();
		initViews();
	}
}
