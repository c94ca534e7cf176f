/*
 * Builds a DataEntry holding a UserInfo from a JSON response. The static _parse turns text into
 * JSON and runs the response filter first, and parse only runs when that filter does not claim the
 * response. parse reads the object under "val" into UserInfo fields. A missing or non-object "val"
 * becomes a "-1" error entry instead of an exception.
 */
package com.renvavo.zhima.bean;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.common.parser.DataEntry;
import com.renvavo.zhima.common.parser.DataParser;
import com.renvavo.zhima.common.parser.ResponseFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends DataParser<UserInfo> {

	private JSONObject json;
	
	public UserInfoParser(JSONObject json) {
		this.json = json;
	}
	
	
	@Override
	public DataEntry<UserInfo> parse() {
		DataEntry<UserInfo> entry = null;
		// A null response gives a null entry rather than an error entry, so callers must check
		// both cases.
		if (json == null) {
			return entry;
		}
		entry = new DataEntry<UserInfo>();
		JSONObject data = null;
		try {
			// getJSONObject throws when "val" is absent or not an object; the empty catch leaves
			// data null so the error branch below runs.
			data = json.getJSONObject("val");		
		} catch (JSONException e) {
		}
		if (data == null) {
			// 如果没有接到数据
			entry.setCode("-1");
			entry.setMessage("unknown err");
		} else {
			// 如果有数据
			String rid = parseField(data, "rid");
			String userId = parseField(data, "userId");
			String userType = parseField(data, "userType");
			String phoneNum = parseField(data, "phoneNum");
			String loginName = parseField(data, "loginName");
			String nickname = parseField(data, "nickname");
			String unionId = parseField(data, "unionId");
			String avatar = parseField(data, "avatar");
			String leaderStatus = parseField(data, "leaderStatus");
			String openLocation = parseField(data, "openLocation");
			
			UserInfo userInfo = new UserInfo(userId, userType, phoneNum, loginName, 
					nickname, unionId, avatar, rid, leaderStatus, openLocation, true, AppContext.getInstance());
			entry.setEntity(userInfo);
			
		}
		return entry;
	}
	
	public static DataEntry<UserInfo> _parse(String json, ResponseFilter responseFilter){
		JSONObject jo = DataParser.str2json(json);
		UserInfoParser ihp = new UserInfoParser(jo);
		// The filter must be set before doFilter; a filtered response returns null and parse never
		// runs.
		ihp.setResponseFilter(responseFilter);
		boolean filtered = ihp.doFilter(jo);
		if (filtered) {
			return null;
		}
		return ihp.parse();
	}
	
}
