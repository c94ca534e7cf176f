// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): no statistics are collected or
// sent, so every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean enable) {
		// No analytics backend: nothing to switch.
	}

	public static void updateOnlineConfig(Context context) {
		// No analytics backend: there is no online configuration to fetch.
	}

	public static void onResume(Context context) {
		// No analytics backend: the session is not recorded.
	}

	public static void onPause(Context context) {
		// No analytics backend: the session is not recorded.
	}

	public static void onPageStart(String pageName) {
		// No analytics backend: the page view is not recorded.
	}

	public static void onPageEnd(String pageName) {
		// No analytics backend: the page view is not recorded.
	}
}
