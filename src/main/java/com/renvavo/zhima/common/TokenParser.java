/*
 * Turns JSON replies from the registration and login endpoints into local user state or User
 * objects. Registration replies go through parseRegResult, which builds a User and stores it with
 * TokenUtils.saveUser. The login parsers only map the reply's "user" object and leave storing it
 * to the caller. Unparseable input goes to AppException.json and ends in a failure result.
 */
package com.renvavo.zhima.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;

public class TokenParser {

	/**
	 * Passes no birthday, so the baby fields are never set on the saved user.
	 */
	public static boolean parseAutoRegResult(AppContext app, String result){
		 return parseRegResult(app, result, 0, null, false);
	}
	
	/**
	 * Reads the same preference keys that TokenUtils.logoutUser and removeUser write, so baby data
	 * kept at logout is carried into the new record.
	 */
	public static boolean parseManualRegResult(AppContext app, String result, boolean isShowToast){
		SharedPreferences shareP = app.getPublicPreference();
		int babySex = shareP.getInt("babySex", 0);
		String babyBirthday = shareP.getString("babyBirthday", "");
		return parseRegResult(app, result, babySex, babyBirthday, isShowToast);
	}
	
	public static boolean parseRegResult(AppContext app, String result, int babysex, String babyBirthday, boolean isShowToast){
		JSONObject resultObj = null;
		try {
			// A reply that is not JSON, or is an array so the cast fails, is caught here and
			// leaves resultObj null, which returns false.
			resultObj = (JSONObject) JSON.parse(result);
		} catch (Exception e) {
			AppException.json(e);
		}
		
		if(resultObj != null){
			UIHelper.printDebugLog("Reg: " + result);
			int status = resultObj.getInteger("status");
			String reason = resultObj.getString("reason");
			// True only when status is 1 and the save succeeds; any other status or a failed save
			// falls through to the optional toast with the server's reason.
			if(status == 1){
				User user = new User();
				user.setUserId(resultObj.getString("userId"));
				user.setRid(resultObj.getString("rid"));
				JSONObject userObj = resultObj.getJSONObject("user");
				user.setNickname(userObj.getString("nickname"));
				
				//保存注册时选择的宝宝性别和生日信息
				if(!TextUtils.isEmpty(babyBirthday)){
					user.setBabySex(babysex);
					user.setBabyBirthday(babyBirthday);
				}
				
				if(TokenUtils.saveUser(user)){
					return true;
				}
			}
			
			if(isShowToast)
				UIHelper.showToastShort(app, reason);
		}
		
		return false;
	}
	
	public static User parseLoginResult(AppContext app, String result){
		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(result);
		} catch (Exception e) {
			AppException.json(e);
		}
		
		if(resultObj != null){
			UIHelper.printDebugLog("Login: " + result);
			Integer status = resultObj.getInteger("status");
			if(status != null && status == 1){//登录成功
				JSONObject userObj = resultObj.getJSONObject("user");
				// Only status 1 yields a User; any other status or an unparseable reply gives
				// null.
				return JSON.toJavaObject(userObj, User.class);
			}
		}
		
		return null;
	}
	
	public static User parseLoginBySocailResult(AppContext app, String result){
		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(result);
		} catch (Exception e) {
			AppException.json(e);
		}
		
		if(resultObj != null){
			UIHelper.printDebugLog("Socailogin: " + result);
			Integer status = resultObj.getInteger("status");
			if(status != null && status == 1){//登录成功
				JSONObject userObj = resultObj.getJSONObject("user");
				User user = JSON.toJavaObject(userObj, User.class);
				return user;
			}
		}
		
		return null;
	}
	
	
}
