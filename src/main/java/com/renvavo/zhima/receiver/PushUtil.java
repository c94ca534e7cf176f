package com.renvavo.zhima.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.common.TokenUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 推送: keeps the push tags and the user alias that the push registration sends, and whether a
 * screen of the app is in front (messages then show in the app, not as a notification).
 */
public class PushUtil {
	private static final String PREF_NAME = "push";
	private static final String KEY_TAGS = "PUSH_TAGS";
	private static final String KEY_ALIAS = "PUSH_ALIAS";
	private static final String KEY_FOREGROUND = "PUSH_FOREGROUND";

	private static SharedPreferences getPreference(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A tag "name:value" replaces the stored tag of the same name.
	 */
	public static void setPushTags(List<String> tags) {
		SharedPreferences pref = getPreference(AppContext.getInstance());
		Set<String> stored = new HashSet<String>(pref.getStringSet(KEY_TAGS, new HashSet<String>()));
		for (String tag : tags) {
			String name = tag.contains(":") ? tag.substring(0, tag.indexOf(':') + 1) : tag;
			for (String old : new HashSet<String>(stored)) {
				if (old.equals(name) || old.startsWith(name.endsWith(":") ? name : name + ":")) {
					stored.remove(old);
				}
			}
			stored.add(tag);
		}
		pref.edit().putStringSet(KEY_TAGS, stored).commit();
	}

	/**
	 * The alias is the logged-in user's id.
	 */
	public static void setUserAlias(AppContext app) {
		String userId = TokenUtils.getUser().getUserId();
		SharedPreferences.Editor editor = getPreference(app).edit();
		if (TextUtils.isEmpty(userId)) {
			editor.remove(KEY_ALIAS);
		} else {
			editor.putString(KEY_ALIAS, userId);
		}
		editor.commit();
	}

	public static void onResume(Activity activity) {
		getPreference(activity).edit().putBoolean(KEY_FOREGROUND, true).commit();
	}

	public static void onPause(Activity activity) {
		getPreference(activity).edit().putBoolean(KEY_FOREGROUND, false).commit();
	}

}
