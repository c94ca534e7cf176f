/*
 * Holds the string names that link page script to native code in WebModuleActivity, which imports
 * them statically. The JSKEY_ values name bridge handlers the page invokes, the KEY_ values are
 * JSON field names and share target selectors read from or written to page payloads, and two
 * further constants give a location interval and a cache file name.
 */
package com.renvavo.zhima.webmodule;

public class WebModuleConstants
{
	/**
	 * Each JSKEY_ value must match exactly the handler name the page script calls through the
	 * bridge; changing one string breaks that call without any error on the native side.
	 */
	public static final String JSKEY_QUIT                              = "Quit";
	public static final String JSKEY_BACK                              = "GoBack";
	public static final String JSKEY_LOCATION                          = "getLocation";
	public static final String JSKEY_IMAGE                             = "getImage";
	public static final String JSKEY_CACHE                             = "cache";
	public static final String JSKEY_RECACHE                           = "recache";
	public static final String JSKEY_DELCACHE                          = "delcache";
	public static final String JSKEY_DELALLCACHE                       = "delallcache";
	public static final String JSKEY_AUTHORIZE                         = "doThirdPartAuthorize";
	public static final String JSKEY_SHOWPROGRESS                      = "showNativeProgressDialog";
	public static final String JSKEY_HIDEPROGRESS                      = "hideNativeProgressDialog";
	public static final String JSKEY_ALIPAY                            = "doAlipay";
	public static final String JSKEY_WXPAY                             = "doWXPay";
	public static final String JSKEY_SHOWMAP                           = "showMap";
	public static final String JSKEY_CALLPHONE                         = "callPhone";
	
	public static final String JSKEY_SHARE_PAGE                        = "showSharePage";
	public static final String JSKEY_SHARE_TO_SHORT_MSG                = "shareToShortMessage";
	public static final String JSKEY_SHARE_TO_SINA                     = "shareToSinaWeibo";
	public static final String JSKEY_SHARE_TO_QQ                       = "shareToQQ";
	public static final String JSKEY_SHARE_TO_QZONE                    = "shareToQzone";
	public static final String JSKEY_SHARE_TO_WEIXIN_MOMENTS           = "shareToWeiXinMoments";
	public static final String JSKEY_SHARE_TO_WEIXIN                   = "shareToWeiXin";
	
	public static final String JSKEY_GOTO_APP_MARKET                   = "gotoAppMarket";
	public static final String JSKEY_GET_APP_INFO                      = "getAppInfo";
	
	/**
	 * showFile reads its url and mimetype from the payload, while showPdfFile reads only the url
	 * and fixes the type.
	 */
	public static final String JSKEY_DOWNLOAD_SMALL_FILE_AND_SHOW      = "showFile";
	public static final String JSKEY_DOWNLOAD_PDF_FILE_AND_SHOW        = "showPdfFile";
	
	/**
	 * KEY_ names are JSON field names, so their text must agree with what the page sends or
	 * expects back.
	 */
	public static final String KEY_STATUS                              = "status";
	public static final String KEY_CODE                                = "code";
	public static final String KEY_TITLE                               = "title";
	public static final String KEY_ADDR                                = "addr";
	public static final String KEY_NICKNAME                            = "nickname";
	public static final String KEY_CHANNEL                             = "channel";
	public static final String KEY_UNION_ID                            = "unionId";
	public static final String KEY_UID                                 = "userid";
	public static final String KEY_TOKEN                               = "accesstoken";
	public static final String KEY_PLATNAME                            = "platname";
	public static final String KEY_CITY                                = "city";
	public static final String KEY_HEADERIMAGEURL                      = "headerimageurl";
	public static final String KEY_ID                                  = "id";
	public static final String KEY_MSG                                 = "msg";
	public static final String KEY_REASON                              = "reason";
	public static final String KEY_IMAGEURL                            = "imageurl";
	/**
	 * recache and delcache read the entry name from this field of the payload JSON.
	 */
	public static final String KEY_KEY                                 = "key";
	/**
	 * The field text is "val", not "value", so payloads must use that spelling.
	 */
	public static final String KEY_VALUE                               = "val";
	public static final String KEY_LATITUDE                            = "lat";
	public static final String KEY_LONGITUDE                           = "lng";
	public static final String KEY_TYPE                                = "type";
	/**
	 * These six values are passed to share() as the channel selector by the matching shareTo
	 * handlers.
	 */
	public static final String KEY_SHORT_MSG                           = "shortmsg";
	public static final String KEY_SINA                                = "sina";
	public static final String KEY_QQ                                  = "qq";
	public static final String KEY_QZONE                               = "qzone";
	public static final String KEY_WEIXIN_MOMENTS                      = "weixinmoments";
	public static final String KEY_WEIXIN                              = "weixin";
	/**
	 * getAppInfo builds its reply from these two fields, pairing the version name with a fixed
	 * installed flag.
	 */
	public static final String KEY_VERSION                             = "version";
	public static final String KEY_WX_IS_INSTALLED                     = "isWxInstalled";
	/**
	 * Read together with KEY_URL by the showFile handler before the download starts.
	 */
	public static final String KEY_MIME_TYPE                           = "mimetype";
	public static final String KEY_URL                                 = "url";
	
	/**
	 * The expression evaluates to 120000.
	 */
	public static final long LOCATION_INTERVAL = 2 * 60 * 1000;
	public static final String WEBCACHEFILE = "webmodulecachefile";
}
