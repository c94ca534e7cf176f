package com.renvavo.zhima.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.bean.Update;
import com.renvavo.zhima.bean.WebConf;

import java.util.ArrayList;
import java.util.List;

public class ParseUtils {
	
	
	/**
	 * Returns null for empty text, invalid JSON, or JSON that is not an object; the failed cast is
	 * caught too.
	 */
	public static JSONObject getJSONObj(String jsonStr) {
		JSONObject jsonObj = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		try {
			jsonObj = (JSONObject) JSON.parse(jsonStr);
		} catch (Exception ex) {

		}

		return jsonObj;
	}




	public static class ServerDataEntity<T> {
		/**
		 * Code stays "-1" until parseCodeMsg reads a non-empty code; only "0" counts as success.
		 */
		private String code = "-1";
		private String msg;
		private T entity;

		public ServerDataEntity() {
			super();
		}

		public boolean isOk() {
			return "0".equals(code);
		}

		public String getMsg() {
			return msg;
		}

		public T getEntity() {
			return entity;
		}

		public void setEntity(T entity) {
			this.entity = entity;
		}

		public JSONObject parseCodeMsg(String jsonStr) {
			JSONObject jsonObj = getJSONObj(jsonStr);
			if (jsonObj != null) {
				// getString renders a numeric code as text, so both 0 and "0" pass isOk.
				code = jsonObj.getString("code");
				if (TextUtils.isEmpty(code)) {
					code = "-1";
				}
				msg = jsonObj.getString("msg");
			}
			
			return jsonObj;
		}

	}
	
	
	public static ServerDataEntity<Update> parseUpdate(String jsonStr) { 
		ServerDataEntity<Update> sde = null;
		// Empty text gives null. Unparseable text gives an entity with code "-1" and no Update.
		if (TextUtils.isEmpty(jsonStr)) {
			return sde;
		}
		sde = new ServerDataEntity<Update>();
		Update update = null;
		JSONObject jsonObj = sde.parseCodeMsg(jsonStr);
		if (jsonObj != null) {
			JSONObject entityJSONObject = jsonObj.getJSONObject("data");
			if (entityJSONObject != null) {
				update = new Update();
				// Any JSONException drops the whole Update and leaves the entity null.
				try {
					
					update.mForceMsg = entityJSONObject.getString("forceMsg");
					update.mForceStatus = entityJSONObject
							.getString("forceStatus");
					update.mForceUpdateVersion = entityJSONObject
							.getString("forceUpdateVer");
					update.mLatestVersion = entityJSONObject
							.getString("latestVer");
					update.mType = entityJSONObject.getString("type");
					update.mUrl = entityJSONObject.getString("url");
					update.mVersionName = entityJSONObject
							.getString("verName");
				} catch (JSONException e) {
					update = null;
				}
			}

		}
		sde.setEntity(update);
		return sde;
	}

	
	
	
	
	/**
	 * Returns an empty list unless status is 1; "city" must be a JSON array of strings.
	 */
	public static List<String> parseCitys(String json){
		List<String> citys = new ArrayList<String>(0);
		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(json);
		} catch (Exception ex) {

		}

		if (resultObj != null) {
			int status = resultObj.getInteger("status");
			if (status == 1) {
				String artStr = resultObj.getString("city");
				if (!TextUtils.isEmpty(artStr)) {
					citys = com.alibaba.fastjson.JSON.parseArray(artStr, String.class);
				}
			}
		}

		return citys;		
	}
	
	
	/**
	 * Unlike parseCitys, this returns null rather than an empty list when nothing is parsed.
	 * Success here is code 0.
	 */
	public static List<WebConf> parseWebConfs(String json) {
		List<WebConf> catlist = null;
		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(json);
		} catch (Exception ex) {

		}

		if (resultObj != null) {
			int status = resultObj.getInteger("code");
			if(status==0){
				 String catStr = resultObj.getString("data");
				 if (!TextUtils.isEmpty(catStr)) {
					catlist = com.alibaba.fastjson.JSON.parseArray(catStr, WebConf.class);
				 }
			}
		}

		return catlist;
	}
	
	
	
}
