package com.renvavo.zhima;

import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.TokenUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App configuration: the upload host, the identity handed to web pages, and the settings kept as
 * AppContext properties (each with the value it has until the app writes another one).
 */
public class AppConfig {

	/** Property keys of the settings kept in AppContext. */
	public static final String CONF_COMMENT_SHARE = "conf_comment_share";
	public static final String CONF_ACT_TITLES = "conf_act_titles";
	public static final String CONF_ACT_TYPES = "conf_act_types";

	/** Activity channels: titles and the feed "type" sent for each (parallel comma lists). */
	private static final String DEFAULT_ACT_TITLES = "推荐,亲子活动,自驾游,发现";
	private static final String DEFAULT_ACT_TYPES = ",playWith,travel,find";

	/**
	 * Host of the upload/"post" calls (addCom.do, talk.do, pyapi/trips/manage.do ...). It is the
	 * API root of the server.
	 */
	public static String getUpImgHost() {
		return Constants.API_ROOT;
	}

	/**
	 * The identity of the current user for web pages: sent as extra headers with
	 * WebView.loadUrl, or as POST fields (WebToPayActivity). Values are never null.
	 */
	public static Map<String, String> getMap(AppContext app) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		User user = TokenUtils.getUser();
		map.put("rid", notNull(user.getRid()));
		map.put("uid", notNull(user.getUserId()));
		map.put("version", notNull(app.getAppVersionName()));
		map.put("machineCode", notNull(app.getDeviceCode()));
		map.put("type", "android");
		return map;
	}

	/** Whether a posted activity comment is also shared to QZone. Off unless set. */
	public static boolean getConfCommentShare() {
		return "true".equals(AppContext.getInstance().getProperty(CONF_COMMENT_SHARE));
	}

	/** Comma list of the activity channel titles, parallel to getActTypes(). */
	public static String getActTitles() {
		String s = AppContext.getInstance().getProperty(CONF_ACT_TITLES);
		return s == null || s.length() == 0 ? DEFAULT_ACT_TITLES : s;
	}

	/** Comma list of the activity channel types, parallel to getActTitles(). */
	public static String getActTypes() {
		String s = AppContext.getInstance().getProperty(CONF_ACT_TYPES);
		return s == null || s.length() == 0 ? DEFAULT_ACT_TYPES : s;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
