/*
 * Builds the order page URL under Constants.OPEN_URL with ApiClient._MakeURL. The shorter
 * overloads pass null for url and jump, or for pid, so the five-argument form decides which
 * optional parameters appear.
 */
package com.renvavo.zhima.net;

import android.text.TextUtils;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.common.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class OrderApi {

	public static String getOrderUrl(String aid,String pid,boolean showloc){
		return getOrderUrl(null, aid, pid, null, showloc);
	}
	/**
	 * 跳转链接
	 * @param url
	 * @param aid
	 * @param jump
	 * @param showloc
	 * @return
	 */
	public static String getOrderUrl(String url,String aid,String jump,boolean showloc){
		return getOrderUrl(url, aid, null, jump, showloc);
	}

	public static String getOrderUrl(String url, String aid, String pid,
			String jump, boolean showloc) {
		String connectUrl = Constants.OPEN_URL + "web/order.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// url, jump and pid are added only when non-empty. aid is always put, even when null, and
		// showloc adds loc set to yes.
		if (!TextUtils.isEmpty(url)) {
			params.put("url", url);
		}
		params.put("aid", aid);
		if (!TextUtils.isEmpty(jump)) {
			params.put("jump", jump);
		}
		if (!TextUtils.isEmpty(pid)) {
			params.put("pid", pid);
		}
		if (showloc) {
			params.put("loc", "yes");
		}
		return ApiClient._MakeURL(connectUrl, params);
	}

	
}
