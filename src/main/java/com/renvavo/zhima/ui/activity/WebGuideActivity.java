/*
 * Shows a full-screen, title-less swipe pager of three guide pages and, when FlingViewPager
 * reports an exit, saves the app version name and replaces itself with MainActivity. The adapter
 * builds all three WebGuideFragment pages up front with indexes 1 to 3, and the back key is
 * ignored, so the guide can only be left through the pager.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Window;
import android.view.WindowManager;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.ui.fragment.WebGuideFragment;
import com.renvavo.zhima.ui.widget.FlingViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页，滑过最后一页后进入主页
 */
public class WebGuideActivity extends BaseActivity {

	public static void startMe(Context c) {
		Intent in = new Intent(c, WebGuideActivity.class);
		c.startActivity(in);
	}

	private FlingViewPager mPager;
	private IconPageIndicator mIndicator;
	private MyFragmentAdapter mAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_web_guide);

		initViews();
	}

	private void initViews() {
		mAdapter = new MyFragmentAdapter(getSupportFragmentManager());

		mPager = (FlingViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setExitListener(new FlingViewPager.ExitListener() {
			@Override
			public void onExit() {
				gotoMainPage();
			}
		});

	}
	
	/**
	 * The version name is saved before MainActivity starts and this screen finishes.
	 */
	public void gotoMainPage() {
		// 保存版本号,第二次进入不出现引导页
		String versionCodeName = CommonUtils.getAppVersionName(this);
		AppContext.getInstance().setProperty("LASTVERSIONNAME", versionCodeName);

		MainActivity.startMeAndFinishSelf(this);
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
		return;
	}

	/**
	 * Keeps its own list of page fragments; position p holds the page with index p+1, so position
	 * 0 is page 1.
	 */
	private class MyFragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		private List<Fragment> fragments = new ArrayList<Fragment>();

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);

			for (int i = 1; i <= 3; i++) {
				WebGuideFragment gf = new WebGuideFragment();
				gf.setIndex(i);
				fragments.add(gf);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getIconResId(int index) {
			// Returns 0 for every page, so no icon resource is given per page.
			return 0;
		}

		@Override
		public int getCount() {
			// Always 3, the number of pages built in the constructor.
			return fragments.size();
		}
	}

}
