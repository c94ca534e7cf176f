package com.renvavo.zhima.common;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * app桌面图标角标号码 通知
 * 
 */
public class BadgeNumberHelper {

	/**
	 * 设置桌面图标的角标
	 * 
	 * @param context
	 * @param badgenumber
	 */
	public static void updateBadgeNumber(Context context, int badgenumber) {
		// Sets an absolute count through ShortcutBadger, replacing any earlier badge value.
		ShortcutBadger.applyCount(context, badgenumber);
	}

	/**
	 * 删除桌面图标的角标
	 * 
	 * @param context
	 */
	public static void removeBadgeNumber(Context context) {
		ShortcutBadger.removeCount(context);
	}

}
