package com.renvavo.zhima.net;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * Server calls of the web-module start and of the payment flow, made with xUtils (initialised
 * in AppContext.onCreate). Replies are delivered to the callbacks on the main thread.
 */
public class HttpRemoteCall {

	/** Version check: envelope C {code,msg,data:{forceStatus,url,...}}. */
	public static final String URL_CHECK_VERSION = Constants.API_ROOT + "check_version.do";
	/** Base URL of the web module: envelope C {code,data:[{value}]}. */
	public static final String URL_WEB_SITE = Constants.API_ROOT + "webconf.do";
	public static final String URL_ALIPAY_BEFORE = Constants.API_ROOT + "pay/aliBefore.do";
	public static final String URL_WXPAY_BEFORE = Constants.API_ROOT + "pay/wxBefore.do";
	public static final String URL_ALIPAY_CHECK = Constants.API_ROOT + "pay/aliCheck.do";
	public static final String URL_WXPAY_CHECK = Constants.API_ROOT + "pay/wxCheck.do";

	private static final int TIMEOUT_MS = 7000;

	/** GET check_version.do?verStr=&lt;versionName&gt;&amp;type=android */
	public static Callback.Cancelable checkAppVersionUpdate(Callback.CommonCallback<String> callback) {
		RequestParams params = new RequestParams(URL_CHECK_VERSION);
		params.setConnectTimeout(TIMEOUT_MS);
		params.addQueryStringParameter("verStr", AppContext.getInstance().getAppVersionName());
		params.addQueryStringParameter("type", "android");
		return x.http().get(params, callback);
	}

	/** GET webconf.do?type=android&amp;version= */
	public static Callback.Cancelable getWebSiteFromServer(Callback.CommonCallback<String> callback) {
		RequestParams params = new RequestParams(URL_WEB_SITE);
		params.setConnectTimeout(TIMEOUT_MS);
		params.addQueryStringParameter("type", "android");
		params.addQueryStringParameter("version", AppContext.getInstance().getAppVersionName());
		return x.http().get(params, callback);
	}

	/** POST pay/aliBefore.do with the page's parameters: the Alipay order string. */
	public static Callback.Cancelable doBeforeAliPay(Map<String, String> extraParams,
			Callback.CommonCallback<String> callback) {
		return post(URL_ALIPAY_BEFORE, extraParams, callback);
	}

	/** POST pay/wxBefore.do with the page's parameters: the WeChat prepay data. */
	public static Callback.Cancelable doBeforeWXPay(Map<String, String> extraParams,
			Callback.CommonCallback<String> callback) {
		return post(URL_WXPAY_BEFORE, extraParams, callback);
	}

	/** POST pay/aliCheck.do signData=&amp;sign= : the server checks the signed Alipay result. */
	public static Callback.Cancelable checkAfterAlipay(String signData, String sign,
			Callback.CommonCallback<String> callback) {
		RequestParams params = new RequestParams(URL_ALIPAY_CHECK);
		params.setConnectTimeout(TIMEOUT_MS);
		params.addBodyParameter("signData", signData);
		params.addBodyParameter("sign", sign);
		return x.http().post(params, callback);
	}

	/** POST pay/wxCheck.do orderid=&amp;transid= : the server checks the WeChat payment. */
	public static Callback.Cancelable checkAfterWXPay(String orderid, String transid,
			Callback.CommonCallback<String> callback) {
		RequestParams params = new RequestParams(URL_WXPAY_CHECK);
		params.setConnectTimeout(TIMEOUT_MS);
		params.addBodyParameter("orderid", orderid);
		params.addBodyParameter("transid", transid);
		return x.http().post(params, callback);
	}

	/** Downloads url to the file filepath (its directory is created), reporting progress. */
	public static Callback.Cancelable downloadFile(String url, String filepath,
			Callback.ProgressCallback<File> callback) {
		File parent = new File(filepath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(filepath);
		params.setAutoRename(false);
		params.setAutoResume(false);
		return x.http().get(params, callback);
	}

	private static Callback.Cancelable post(String url, Map<String, String> extraParams,
			Callback.CommonCallback<String> callback) {
		RequestParams params = new RequestParams(url);
		params.setConnectTimeout(TIMEOUT_MS);
		if (extraParams != null) {
			for (Map.Entry<String, String> e : extraParams.entrySet()) {
				params.addBodyParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		return x.http().post(params, callback);
	}
}
