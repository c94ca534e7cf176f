/*
 * Asks the server for update information with an empty-parameter POST and no files. Returns it as
 * an Update, or null when the request, the parsing or the status check fails.
 */
package com.renvavo.zhima.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Update;
import com.renvavo.zhima.common.ApiClient;

import java.util.HashMap;
import java.util.Map;

 public class SystemApi{

	public static Update update(AppContext appContext){
		String json="";
		Update update = null;
		String url = Constants.API_ROOT + "update.do";
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			json = ApiClient._post(appContext, url, params,null);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		JSONObject jsontg = null;
		try {
			jsontg = (JSONObject) JSON.parse(json);
		} catch (Exception e1) {
			AppException.json(e1);
		}
		if(jsontg!=null){
			int status = jsontg.getInteger("status");
			// Only status 1 yields an Update, parsed from the JSON string in the update field; any
			// other status returns null.
			if(status==1){
				String artStr = jsontg.getString("update");
				update = JSON.parseObject(artStr,Update.class);
			}
		}
		return update;
	
	}
}
