/*
 * Holds shared string constants in four groups: one cache file name, JSKEY_ action names, KEY_
 * field names, and one numeric interval. The class has no methods and no state. Every member is
 * public static final with a constant initializer, so the compiler copies the values into each
 * class that uses them. Changing a value here therefore needs a rebuild of every user, not just
 * this class.
 */
package com.renvavo.zhima;

public class WebModuleConstants {
	
	public static final String WEBCACHEFILE ="webmodulecachefile";
	
	/**
	 * JSKEY_ values are case-sensitive strings whose text often differs from the constant name.
	 * For example, JSKEY_SHOW_TAB_PAGE holds "getToolbarPage" and
	 * JSKEY_DOWNLOAD_SMALL_FILE_AND_SHOW holds "showFile". When tracing a string back to this
	 * class, search by value rather than by name.
	 */
	public static final String JSKEY_CALLPHONE = "callPhone";
	public static final String JSKEY_SHOWMAP = "showMap";
	
	public static final String JSKEY_UPDATE_NICKNAME = "updateNickName";
	
	public static final String JSKEY_LOCATION = "getLocation";

	public static final String JSKEY_PUSH_PAGE = "pushPage";
	public static final String JSKEY_GET_IMAGE = "getImage";
	public static final String JSKEY_PHOTO_BROWSER = "photoBrowser"; 
	public static final String JSKEY_GET_AVATAR = "getAvatar";
	public static final String JSKEY_GET_CHILD_AVATAR = "getChildAvatar";
	public static final String JSKEY_UPLOAD_IMAGE = "uploadImg";
	/**
	 * The names say BOTTOM_BAR but the values say "Toolbar", so searching for one word will not
	 * find the other.
	 */
	public static final String JSKEY_SHOW_BOTTOM_BAR = "showToolbar";
	public static final String JSKEY_HIDE_BOTTOM_BAR = "hideToolbar";
	public static final String JSKEY_SHOW_TAB_PAGE = "getToolbarPage";
	
	public static final String JSKEY_ALIPAY="doAlipay";
	public static final String JSKEY_WXPAY = "doWXPay";
	/**
	 * These four cache values are all lower case, unlike the camelCase values around them.
	 * Changing their case produces a different string.
	 */
	public static final String JSKEY_CACHE = "cache";
	public static final String JSKEY_RECACHE = "recache";
	public static final String JSKEY_DELCACHE = "delcache";
	public static final String JSKEY_DELALLCACHE = "delallcache";
	public static final String JSKEY_LOGIN="login";
	public static final String JSKEY_LOGOUT="logout";
	public static final String JSKEY_QUIT="quit";
	public static final String JSKEY_AUTHORIZE="doThirdPartAuthorize";
	public static final String JSKEY_BACK="goBack";
	public static final String JSKEY_GET_APP_INFO="getAppInfo";
	
	public static final String JSKEY_SHOWPROGRESS="showNativeProgressDialog";
	public static final String JSKEY_HIDEPROGRESS="hideNativeProgressDialog";
	public static final String JSKEY_SHARE_PAGE="showSharePage";
	
	public static final String JSKEY_FILE_QUEUE = "fileQueue";
	public static final String JSKEY_DOWNLOAD_SMALL_FILE_AND_SHOW = "showFile";
	public static final String JSKEY_DOWNLOAD_PDF_FILE_AND_SHOW = "showPdfFile";
	
	public static final String JSKEY_CLEAR_CACHE = "clearCache";
	public static final String JSKEY_GOTO_APP_MARKET = "gotoAppMarket";
	
	/**
	 * KEY_ values are field names, and several are shorter or different from their constant names.
	 * For example, KEY_VALUE is "val", KEY_UID is "serviceUid", and KEY_LATITUDE and KEY_LONGITUDE
	 * are "lat" and "lng".
	 */
	public static final String KEY_TOKEN = "accesstoken";
	public static final String KEY_TITLE = "title";
	public static final String KEY_UNION_ID = "unionId";
	public static final String KEY_URL = "url";
	public static final String KEY_ADDR = "addr";
	public static final String KEY_CODE = "code";
	public static final String KEY_REASON = "reason";
	public static final String KEY_MSG = "msg";
	/**
	 * KEY_CACHE_CITY ("cachecity"), KEY_CITY ("city") and KEY_CITY_NAME ("cityname") are three
	 * distinct strings and cannot stand in for one another.
	 */
	public static final String KEY_CACHE_CITY="cachecity";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_HEADERIMAGEURL = "headerimageurl";
	public static final String KEY_IMAGEURL = "imageurl";
	public static final String KEY_PLATNAME = "platname";
	public static final String KEY_KEY = "key";
	public static final String KEY_VALUE = "val";
	public static final String KEY_MIME_TYPE = "mimetype";

	public static final String KEY_WIFI = "wifi";
	public static final String KEY_PICS = "pics";
	public static final String KEY_INDEX = "index";
	public static final String KEY_UID = "serviceUid";
	public static final String KEY_CITY = "city";
	public static final String KEY_LATITUDE = "lat";
	public static final String KEY_LONGITUDE = "lng";
	public static final String KEY_WEIXIN = "weixin";
	public static final String KEY_VERSION = "version";
	public static final String KEY_CHANNEL = "channel";

	public static final String KEY_WX_IS_INSTALLED = "isWxInstalled";

	public static final String KEY_CITY_NAME = "cityname";
	/**
	 * The product 2 * 60 * 1000 is computed in int arithmetic, giving 120000, and only then
	 * widened to long. It fits far below the int limit, so no overflow occurs.
	 */
	public static final long LOCATION_INTERVAL = 2 * 60 * 1000;
}
