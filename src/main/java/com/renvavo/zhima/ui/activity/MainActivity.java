/*
 * Hosts the app's four tabbed web pages under a bottom tab bar, keeping one fragment per tab and
 * swapping them in the content area with hide/show transactions. Tab clicks come from BottomTabBar
 * through mTabClickListener into the showXxxPage methods, which either reload the current page
 * when the same tab is tapped again or bring the tab's fragment to front via showFragment. The
 * orders tab needs a login first and is opened from onActivityResult after the login screen
 * returns. Static helpers find the live instance through the global activity manager, so other
 * screens can close themselves and switch or refresh tabs. onResume starts update checks and
 * location only when the needed permissions are granted, and onDestroy stops location.
 */
package com.renvavo.zhima.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UpdateManager;
import com.renvavo.zhima.bean.PermissionUtil;
import com.renvavo.zhima.bean.UserInfo;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.location.LocationManager;
import com.renvavo.zhima.location.MapLocationListener;
import com.renvavo.zhima.ui.fragment.MainA_Fragments;
import com.renvavo.zhima.ui.fragment.WebModuleFragment;
import com.renvavo.zhima.ui.widget.BottomTabBar;

public class MainActivity extends BaseActivity {
	/**
	 * Tags under which each tab's fragment is added, so onCreate can find the same instances again
	 * after the system recreates the activity.
	 */
	private static final String F_TAG_PRODUCTLIST = "F_TAG_PL";
	private static final String F_TAG_FILE = "F_TAG_FILE";
	private static final String F_TAG_ORDER = "F_TAG_ORDER";
	private static final String F_TAG_MINE = "F_TAG_MINE";

	/**
	 * Passed to WebLoginActivity from the orders tab; onActivityResult matches it to decide
	 * whether to open that tab.
	 */
	private static final int REQUEST_CODE_ORDERS_LOGIN = 0x0;

	/**
	 * Request code for the combined location and storage permission request in checkPermissions.
	 */
	private static final int CODE_PERMISSIONS = 0x00;

	private FragmentManager mFragmentManager = null;

	private MainA_Fragments mProductListFragment = null;
	private MainA_Fragments mFilesFragment = null;
	private MainA_Fragments mOrdersFragment = null;
	private MainA_Fragments mMineFragment = null;

	/**
	 * Public so showTabPage can read it from the live instance; nulled in onDestroy, so every user
	 * checks it for null.
	 */
	public BottomTabBar mBottomTabBar = null;

	/**
	 * Tab shown first in onCreate; 0 on a fresh start, otherwise the index saved by
	 * onSaveInstanceState.
	 */
	private int mInitialTabIndex = 0;

	// 定位管理者
	private LocationManager mLocationManager = null;

	public static void startMe(Context c) {
		Intent in = new Intent(c, MainActivity.class);
		c.startActivity(in);
	}

	/**
	 * overridePendingTransition is called right after finish so the zoom-in/push-left transition
	 * applies to this switch.
	 */
	public static void startMeAndFinishSelf(Activity a) {
		Intent in = new Intent(a, MainActivity.class);
		a.startActivity(in);
		a.finish();
		a.overridePendingTransition(R.anim.zoomin, R.anim.push_left_out);// 缩放动作
	}

	/**
	 * 关闭其他 Activity，回到已存在的 MainActivity 并显示首页
	 */
	public static MainActivity startMeAndFinishOthers(Activity a) {
		// Must equal this class's fully qualified name, the key under which the global activity
		// manager finds the instance.
		String classname = "com.renvavo.zhima.ui.activity.MainActivity";
		// 关闭栈中所有的Activity,除了mainActivity
		AppContext.mGlobalActivityManager.finishAllExcept(classname);

		MainActivity ma = (MainActivity) AppContext.mGlobalActivityManager
				.get(classname);
		// When no MainActivity is registered, null is returned and no new one is started.
		if (ma == null) {
			ma = null;
		} else {
			ma.showFirstTabAfterLogout();
			ma.resetAfterLogout();
		}
		return ma;
	}

	/**
	 * Refreshes the unread count on the live instance, if any, without closing other activities or
	 * switching tabs.
	 */
	public static void reset() {
		String classname = "com.renvavo.zhima.ui.activity.MainActivity";
		MainActivity ma = (MainActivity) AppContext.mGlobalActivityManager
				.get(classname);
		if (ma != null) {
			ma.resetAfterLogout();
		}
	}

	/**
	 * Closes every other activity, then acts on the current tab and the requested name, "home" or
	 * "account". Only tabs 0 and 3 are handled; on tab 1 or 2, or with any other name, nothing
	 * happens. Moving to the other tab reloads the current page first, then after 1200 ms shows
	 * the target tab and reloads its initial page, e.g. on tab 0 with "account": reload home now,
	 * then showTab(3) and reload mine 1.2 s later.
	 */
	public static void showTabPage(String tabName) {
		String classname = "com.renvavo.zhima.ui.activity.MainActivity";
		// 关闭栈中所有的Activity,除了mainActivity
		AppContext.mGlobalActivityManager.finishAllExcept(classname);

		MainActivity ma = (MainActivity) AppContext.mGlobalActivityManager
				.get(classname);
		if (ma != null) {
			final BottomTabBar btb = ma.mBottomTabBar;
			if (btb != null) {
				boolean isCurrentTabHome = false;
				if (0 == btb.getCurrentTabIndex()) {
					isCurrentTabHome = true;
				}

				boolean isCurrentTabAccount = false;
				if (3 == btb.getCurrentTabIndex()) {
					isCurrentTabAccount = true;
				}

				// Kept in final locals so the delayed runnables can reach them after this static
				// method has returned.
				final WebModuleFragment productListFragment = ma.mProductListFragment;
				final WebModuleFragment mineFragment = ma.mMineFragment;

				if (isCurrentTabHome) {
					if ("home".equals(tabName)) {
						// 首页里刷新
						if (productListFragment != null) {
							productListFragment.reloadInitialWebPage();
						}
					} else if ("account".equals(tabName)) {
						// 首页里刷新
						if (productListFragment != null) {
							productListFragment.reloadInitialWebPage();
						}

						// 延迟1.2s后跳转到"我的"
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								btb.showTab(3);

								if (mineFragment != null) {
									mineFragment.reloadInitialWebPage();
								}
							}
						}, 1200);
					}
				} else if (isCurrentTabAccount) {
					if ("home".equals(tabName)) {
						// "我的"里刷新
						mineFragment.reloadInitialWebPage();

						// 延迟1.2s后跳转到首页
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								btb.showTab(0);

								if (productListFragment != null) {
									productListFragment.reloadInitialWebPage();
								}
							}
						}, 1200);
					} else if ("account".equals(tabName)) {
						if (mineFragment != null) {
							mineFragment.reloadInitialWebPage();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		mFragmentManager = this.getSupportFragmentManager();

		// On recreation, restore the tab and reuse the fragments the FragmentManager has already
		// restored, instead of creating duplicates under the same tags.
		if (savedInstanceState != null) {
			// -1 marks a missing key, so the default tab 0 is kept.
			int tmp = savedInstanceState.getInt("mInitialTabIndex", -1);
			if (tmp >= 0) {
				mInitialTabIndex = tmp;
			}

			// 从系统保存的状态中恢复时，复用已存在的 fragment
			mProductListFragment = (MainA_Fragments) mFragmentManager
					.findFragmentByTag(F_TAG_PRODUCTLIST);
			mFilesFragment = (MainA_Fragments) mFragmentManager
					.findFragmentByTag(F_TAG_FILE);
			mOrdersFragment = (MainA_Fragments) mFragmentManager
					.findFragmentByTag(F_TAG_ORDER);
			mMineFragment = (MainA_Fragments) mFragmentManager
					.findFragmentByTag(F_TAG_MINE);

		}

		// Fresh start or tag not found: create the fragment here; it is added to the container
		// only the first time showFragment shows it.
		if (mProductListFragment == null) {
			mProductListFragment = new MainA_Fragments();
		}
		if (mFilesFragment == null) {
			mFilesFragment = new MainA_Fragments();
		}
		if (mOrdersFragment == null) {
			mOrdersFragment = new MainA_Fragments();
		}
		if (mMineFragment == null) {
			mMineFragment = new MainA_Fragments();
		}

		mBottomTabBar = (BottomTabBar) findViewById(R.id.v_bottom_tab_bar);
		mBottomTabBar.setTabClickListener(mTabClickListener);
		mBottomTabBar.showTab(mInitialTabIndex);

		checkPermissions();
	}

	/**
	 * 检查读写存储器权限和位置权限
	 */
	private void checkPermissions() {
		String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// When grantPermission reports false, a long toast shows the permission tip.
		if (!PermissionUtil.grantPermission(this, permissions, CODE_PERMISSIONS)) {
			Toast.makeText(this, R.string.permissions_tip, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saves the tab actually showing, which onCreate reads back into mInitialTabIndex.
		savedInstanceState.putInt("mInitialTabIndex",
				mBottomTabBar.getCurrentTabIndex());
	}

	@Override
	protected void onDestroy() {
		// Drops references to fragments and views, then stops location updates before the
		// superclass teardown.
		mFragmentManager = null;
		mProductListFragment = null;
		mFilesFragment = null;
		mOrdersFragment = null;
		mMineFragment = null;

		mBottomTabBar = null;

		// 停止定位
		stopLBS();

		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新消息
		refreshMsg();

		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Update checks and location both sit behind the storage permission; location also needs
		// fine location, so without storage neither starts.
		if (PermissionUtil.haveAllPermissionsGranted(this, permissions)) {
			if (FileUtils.isSDCardReady()) {
				// 开启自动更新
				UpdateManager updatemanager = new UpdateManager(this);
				updatemanager.checkUpdate(AppContext.getInstance());
			}

			String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION };
			if (PermissionUtil.haveAllPermissionsGranted(this,
					locationPermissions)) {
				// 开始定位
				startLBS();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the login screen returns to the orders tab, tab 2 is shown only if the user is now
		// logged in; resultCode is not checked, the stored login state decides.
		if (requestCode == REQUEST_CODE_ORDERS_LOGIN) {
			if (mBottomTabBar != null) {
				if (!UserInfo.hasLogout(this)) {
					mBottomTabBar.showTab(2);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private BottomTabBar.ITabClickListener mTabClickListener = new BottomTabBar.ITabClickListener() {
		@Override
		public void onTabClicked(BottomTabBar btb, int currentTabIndex,
				int prevTabIndex) {
			// 是否是刷新
			boolean isRefresh = (currentTabIndex == prevTabIndex);

			if (currentTabIndex == 0) {
				showProductListPage(isRefresh);
			} else if (currentTabIndex == 1) {
				showLivePage(isRefresh);
			} else if (currentTabIndex == 2) {
				// Not logged in: the bar is put back on the previous tab and the login screen
				// opens; onActivityResult switches to tab 2 once logged in.
				if (UserInfo.hasLogout(MainActivity.this)) {
					// 如果点击"我的订单"tab时，没有登录，现在去登录

					// 此时 tab 要回到原来的位置
					if (currentTabIndex != prevTabIndex) {
						if (mBottomTabBar != null) {
							mBottomTabBar.showTab(prevTabIndex);
						}
					}

					WebLoginActivity
							.startMe(MainActivity.this, REQUEST_CODE_ORDERS_LOGIN);
				} else {
					showChatPage(isRefresh);
				}
			} else if (currentTabIndex == 3) {
				showMinePage(isRefresh);
			}
		}
	};

	/**
	 * Creates and starts a single LocationManager, passing 2*60*1000 = 120000 ms; later calls from
	 * onResume do nothing while one exists. The listener ignores both success and failure.
	 */
	private void startLBS() {
		if (null == mLocationManager) {
			mLocationManager = new LocationManager(MainActivity.this,
					new MapLocationListener() {
						@Override
						public void onSuccess(String city) {

						}

						@Override
						public void onFail() {

						}
					}, 2 * 60 * 1000L);
			mLocationManager.startLbs();
		}
	}

	/**
	 * Stops and clears the manager so a later startLBS can create a new one.
	 */
	private void stopLBS() {
		if (mLocationManager != null) {
			mLocationManager.stopLbs();
			mLocationManager = null;
		}
	}

	/**
	 * With the bottom bar visible, back exits the app. With it hidden, back steps the current
	 * tab's web page back, or exits when it can't go back; once no history is left, the bar is
	 * shown again.
	 */
	private void goBack() {
		if (mBottomTabBar.getVisibility() == View.VISIBLE) {
			exitApp();
		} else {
			WebModuleFragment wmf = null;

			if (mBottomTabBar.getCurrentTabIndex() == 0) {
				wmf = mProductListFragment;
			} else if (mBottomTabBar.getCurrentTabIndex() == 1) {
				wmf = mFilesFragment;
			} else if (mBottomTabBar.getCurrentTabIndex() == 2) {
				wmf = mOrdersFragment;
			} else if (mBottomTabBar.getCurrentTabIndex() == 3) {
				wmf = mMineFragment;
			}

			if (wmf != null) {
				// fragment 的 webview 先后退
				if (wmf.canGoBack()) {
					wmf.goBack();
				} else {
					// 不能再后退了，就退出app
					exitApp();
				}

				// Checked after the step back: when the page has reached its first entry, the
				// bottom bar comes back.
				if (!wmf.canGoBack()) {
					showBottomTabBar(true);
				}
			} else {
				exitApp();
			}
		}
	}

	/**
	 * Last bar animation, kept so showBottomTabBar can tell whether one is still running.
	 */
	private ObjectAnimator mBottomBarAnimator = null;
	private static final long BOTTOM_BAR_ANIM_DURATION = 180;

	/**
	 * While an animation runs, the request is retried once after 200 ms, a little longer than the
	 * 180 ms animation, rather than starting a second animator on top of it.
	 */
	public void showBottomTabBar(final boolean show) {
		if (mBottomTabBar != null) {
			if (mBottomBarAnimator != null && mBottomBarAnimator.isRunning()) {
				// 动画进行中，稍后再处理
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						_showBottomTabBar(show);
					}
				}, 200);
			} else {
				_showBottomTabBar(show);
			}
		}
	}

	private void _showBottomTabBar(final boolean show) {
		if (mBottomTabBar != null) {
			// Visibility is the state: the bar counts as shown while VISIBLE, and it only becomes
			// GONE at the end of the hide animation.
			boolean isShowing = (mBottomTabBar.getVisibility() == View.VISIBLE);
			if (isShowing == show) {
				// 状态已一致，无需处理
				return;
			}

			// Animates from the current offset by one bar height, e.g. with height 150 hiding goes
			// 0 to 150 and showing then goes 150 back to 0.
			float ty = mBottomTabBar.getTranslationY();
			float height = mBottomTabBar.getHeight();

			// The bar is made visible before sliding in so the slide can be seen.
			if (show) {
				// 显示
				mBottomTabBar.setVisibility(View.VISIBLE);

				mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomTabBar,
						"translationY", ty, ty - height);
			} else {
				mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomTabBar,
						"translationY", ty, ty + height);
			}

			mBottomBarAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// 动画完成
					if (!show) {
						mBottomTabBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});

			mBottomBarAnimator.setInterpolator(new AccelerateInterpolator());
			mBottomBarAnimator.setDuration(BOTTOM_BAR_ANIM_DURATION);
			mBottomBarAnimator.start();
		}
	}

	private void testPrintLayoutParams(String tag, View v) {
		if (v != null) {
			Log.e("MA", tag + " left:" + v.getLeft() + " top:" + v.getTop()
					+ " y:" + v.getY()
					+ " transY:" + v.getTranslationY() + " scrollY:"
					+ v.getScrollY());
		}
	}

	/**
	 * Selects tab 0 and reloads the product list page; called from startMeAndFinishOthers.
	 */
	private void showFirstTabAfterLogout() {
		if (mBottomTabBar != null) {
			mBottomTabBar.showTab(0);
			if (mProductListFragment != null) {
				mProductListFragment.reloadWebPage();
			}
		}
	}

	/**
	 * Each showXxxPage reloads its fragment's page when refresh is true, otherwise brings that
	 * fragment to front.
	 */
	private void showProductListPage(boolean refresh) {
		if (mProductListFragment != null) {
			if (refresh) {
				mProductListFragment.reloadWebPage();
			} else {
				showFragment(mProductListFragment, F_TAG_PRODUCTLIST);
			}
		}
	}

	private void showLivePage(boolean refresh) {
		if (mFilesFragment != null) {
			if (refresh) {
				mFilesFragment.reloadWebPage();
			} else {
				showFragment(mFilesFragment, F_TAG_FILE);
			}
		}
	}

	private void showChatPage(boolean refresh) {
		if (mOrdersFragment != null) {
			if (refresh) {
				mOrdersFragment.reloadWebPage();
			} else {
				showFragment(mOrdersFragment, F_TAG_ORDER);
			}
		}
	}

	private void showMinePage(boolean refresh) {
		if (mMineFragment != null) {
			if (refresh) {
				mMineFragment.reloadWebPage();
			} else {
				showFragment(mMineFragment, F_TAG_MINE);
			}
		}
	}

	/**
	 * One transaction per switch: hide all four tab fragments, then add the target under its tag
	 * the first time or just show it. commitAllowingStateLoss lets the switch go through even
	 * after state has been saved, though it may then be lost if the activity is recreated.
	 */
	private void showFragment(Fragment fragment, String fragmentTag) {
		if (fragment == null || StringUtils.isEmpty(fragmentTag)) {
			return;
		}

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		hideFragments(ft);

		if (!fragment.isAdded()) {
			ft.add(R.id.content, fragment, fragmentTag).show(fragment)
					.commitAllowingStateLoss();
		} else {
			ft.show(fragment).commitAllowingStateLoss();
		}
	}

	private void hideFragments(FragmentTransaction ft) {
		if (mProductListFragment != null) {
			ft.hide(mProductListFragment);
		}
		if (mFilesFragment != null) {
			ft.hide(mFilesFragment);
		}
		if (mOrdersFragment != null) {
			ft.hide(mOrdersFragment);
		}
		if (mMineFragment != null) {
			ft.hide(mMineFragment);
		}
	}

	/**
	 * Always returns 0, so the count set by _refreshMsg is 0.
	 */
	public int getUnreadSystemMsgCountTotal() {
		return 0;
	}

	/**
	 * Only refreshes the unread count; the tab is not changed here.
	 */
	public void resetAfterLogout() {
		refreshMsg();
	}

	private void refreshMsg() {
		// Goes through runOnUiThread so it may be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_refreshMsg();
			}
		});
	}

	private void _refreshMsg() {
		if (mBottomTabBar != null) {
			// 更新未读消息数
			int systemMsgCount = getUnreadSystemMsgCountTotal();
			mBottomTabBar.setThirdCount(systemMsgCount);
		}
	}

}
