/*
 * Keeps the signed-in user's record in AppContext storage and builds the account requests sent to
 * the server. getUser reads the stored User, and getLoginStatus derives a three-level state from
 * which fields it holds; isLogined and isActivated reduce that state to booleans. Logout and
 * removal replace the record with a stub that keeps only the user id, and they park the baby data
 * in the public preferences. The request builders only assemble a StringRequest with its URL and
 * parameters; TokenParser handles the replies.
 */
package com.renvavo.zhima.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class TokenUtils {

	/**
	 * The values are ordered so comparisons work: isLogined accepts 0 and above, and isActivated
	 * accepts only 1 and 2.
	 */
	public static final int FLAG_UNLOGINED = -1;
	public static final int FLAG_UNACTIVATED = 0;
	public static final int FLAG_LOGINED = 1;
	public static final int FLAG_LOGINED_SOCIAL = 2;
	
	/**
	 * Holds the last user read from storage, and starts as an empty User. getUser returns this
	 * very instance, so callers that mutate the result change it until the next stored read
	 * replaces it.
	 */
	private static User mUser = new User();
	/**
	 * Real and non-real modes use separate keys, so their records never overwrite each other.
	 */
	public static String getSaveKey(){
		boolean isReal = AppContext.getInstance().isReal();
		return isReal ? "User" : "UserTest";
	}
	
	public static synchronized boolean saveUser(User user){
		return AppContext.getInstance().saveObject(getSaveKey(), user);
	}
	
	/**
	 * Returns the stored user and caches it when one exists; otherwise it returns the previous
	 * cache, so the result is never null.
	 */
	public synchronized static User getUser(){
		User user = (User) AppContext.getInstance().readObject(getSaveKey());
		if(user != null){
			mUser = user;
		}
		return mUser;
	}
	
	public static int getLoginStatus(){
		User user = getUser();
		// A record counts as signed in only with userId and rid plus a full social pair or a full
		// name and password pair. Example: userId, rid, socialUid, socialPlatform and phoneNum set
		// but no password gives FLAG_LOGINED_SOCIAL (2). Drop phoneNum and it gives
		// FLAG_UNACTIVATED (0). Drop rid and it gives FLAG_UNLOGINED (-1).
		if(!TextUtils.isEmpty(user.getUserId()) 
				&& !TextUtils.isEmpty(user.getRid())
				&& ((!TextUtils.isEmpty(user.getSocialUid())&& !TextUtils.isEmpty(user.getSocialPlatform()))
						|| (!TextUtils.isEmpty(user.getLoginName()) && !TextUtils.isEmpty(user.getPassword())))){
			if(TextUtils.isEmpty(user.getPhoneNum())){//未激活
				return FLAG_UNACTIVATED;
			}else{//在激活的前提下检测是否登录过
				// When both a password pair and a social pair exist, the credentials win.
				if(!TextUtils.isEmpty(user.getLoginName()) && !TextUtils.isEmpty(user.getPassword())){
					return FLAG_LOGINED;
				}else{
					return FLAG_LOGINED_SOCIAL;
				}
			}
		}else{//未登录
			return FLAG_UNLOGINED;
		}
	}
	
	public static void savePhoneNum(String phoneNum){
		User user = getUser();
		if(!TextUtils.isEmpty(user.getRid())){//rid不为空 表示已经登录
			user.setPhoneNum(phoneNum);
			saveUser(user);
		}
	}
	
	/**
	 * 查询本地是否登录
	 * @return
	 */
	public static boolean isLogined(){
		return getLoginStatus() >= FLAG_UNACTIVATED;
	}
	
	/**
	 * 查询本地是否激活
	 * @return
	 */
	public static boolean isActivated(){
		return getLoginStatus() > FLAG_UNACTIVATED;
	}
	
	/**
	 * Replaces the stored record with a stub holding only the old userId and the logout flag, so
	 * getLoginStatus then reports FLAG_UNLOGINED. Baby sex and birthday move into the public
	 * preferences, where TokenParser.parseManualRegResult reads them.
	 */
	public static void logoutUser(){
		AppContext app = AppContext.getInstance();
		User curUser = getUser();
		String userId = curUser.getUserId();
		int babysex = curUser.getBabySex();
		String babyBirthday = curUser.getBabyBirthday();
		// Everything needed afterwards was read into locals above, before this removal.
		app.removeObject(getSaveKey());
		User user = new User();
		SharedPreferences.Editor editor = app.getPublicPreference().edit();
		editor.putInt("babySex", babysex);
		editor.putString("babyBirthday", babyBirthday);
		editor.commit();
		user.setUserId(userId);
		user.setLogout(true);
		saveUser(user);
	}
	
	/**
	 * Works like logoutUser, except that the stub carries no logout flag.
	 */
	public static void removeUser(){
		AppContext app = AppContext.getInstance();
		User curUser = getUser();
		String userId = curUser.getUserId();
		int babysex = curUser.getBabySex();
		String babyBirthday = curUser.getBabyBirthday();
		app.removeObject(getSaveKey());
		User user = new User();
		user.setUserId(userId);
		SharedPreferences.Editor editor = app.getPublicPreference().edit();
		editor.putInt("babySex", babysex);
		editor.putString("babyBirthday", babyBirthday);
		editor.commit();
		saveUser(user);
	}
	
	/**
	 * Sends the device code and platform, and sends city as an empty string when none is stored.
	 */
	public static StringRequest register(RequestListener<String> listener){
		String url = Constants.API_ROOT_SSL + "login/register.do";
		StringRequest request = new StringRequest(1, url, listener);
		AppContext app = AppContext.getInstance();
		request.putParams("machineCode", app.getDeviceCode());
		request.putParams("userLoginHw", "android");
		SharedPreferences locationShp = AppContext.getInstance().getLocationPreference();
		String city = locationShp.getString("USER_CURRENT_CITY", "");
		request.putParams("city", city);
		return request;
	}
	
	public static StringRequest update(String loginname, String password, RequestListener<String> listener){
		return update(loginname, password, "", "", listener);
	}
	
	/**
	 * Fills the cached user from getUser with the credentials, code, referrer and stored location,
	 * then sends the whole bean. Nothing is saved locally here. Lat and lng go out as 0.0 when no
	 * location is stored.
	 */
	public static StringRequest update(String loginname, String password, String vcode, String recomUser, RequestListener<String> listener){
		User user = getUser();
		user.setLoginName(loginname);
		user.setPassword(password);
		user.setVcode(vcode);
		SharedPreferences locationShp = AppContext.getInstance().getLocationPreference();
		String city = locationShp.getString("USER_CURRENT_CITY", "");
		Float lat = locationShp.getFloat("USER_LAT", 0.0f);
		Float lng = locationShp.getFloat("USER_LNG", 0.0f);
		user.setLat(lat);
		user.setLng(lng);
		user.setCity(city);
		user.setRecomUser(recomUser);
		return update(user, listener);
	}
	
	public static StringRequest update(User user, RequestListener<String> listener){
		String url = Constants.API_ROOT_SSL + "me/update.do";
		StringRequest request = new StringRequest(1, url, listener);
		// Every entry that BeanUtils.transBean2Map produces from the bean becomes a request
		// parameter.
		Map<String, Object> params = BeanUtils.transBean2Map(user);
		request.putObjectParams(params);
		return request;
	}
	
	//根据手机号重设密码
	public static StringRequest resetpw(String phone, String vcode, String newpwd, RequestListener<String> listener){
		String url = Constants.API_ROOT_SSL + "me/resetPw.do";
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams("phone", phone);
		request.putParams("vcode", vcode);
		request.putParams("newPw", newpwd);
		return request;
	}
	
	public static StringRequest login(String loginname, String password, RequestListener<String> listener){
		return login(loginname, password, null, listener);
	}
	
	/**
	 * 登录：有账号和密码时用账号密码登录，否则用 userId 登录
	 * @param loginname
	 * @param password
	 * @param userId
	 * @param listener
	 * @return
	 */
	public static StringRequest login(String loginname, String password, String userId, RequestListener<String> listener){
		String url = Constants.API_ROOT_SSL + "login/in.do";
		StringRequest request = new StringRequest(1, url, listener);
		// A complete name and password pair comes first. Otherwise userId is used, and with
		// neither, no identity parameter is added.
		if(!TextUtils.isEmpty(loginname) && !TextUtils.isEmpty(password)){
			request.putParams("loginName", loginname);
			request.putParams("password", password);
		}else if(!TextUtils.isEmpty(userId)){
			request.putParams("userId", userId);
		}
		SharedPreferences locationShp = AppContext.getInstance().getLocationPreference();
		Float lat = locationShp.getFloat("USER_LAT", 0.0f);
		Float lng = locationShp.getFloat("USER_LNG", 0.0f);
		// Coordinates are attached only when both exceed zero, so the 0.0 default means no
		// coordinates are sent.
		if(lat > 0 && lng > 0){
			request.putParams("lat", lat);
			request.putParams("lng", lng);
		}
		request.putParams("userLoginHw", "android");
		request.putParams("machineCode", AppContext.getInstance().getDeviceCode());
		request.putParams("version", AppContext.getInstance().getAppVersionName());
		UIHelper.printDebugLog("doLogin: " + loginname + " " + userId);
		return request;
	}
	
	//第三方接口登录统一
	public static StringRequest loginUnitedly(String socialUid, String platForm, String accessToken, RequestListener<String> listener){
		return loginUnitedly(socialUid, platForm, accessToken, null, null, listener);
	}
	
	public static StringRequest loginUnitedly(String socialUid, String platForm, String accessToken, String nikeName, String avatar, RequestListener<String> listener){
		String url = Constants.API_ROOT_SSL + "login/social.do";
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams("socialUid", socialUid);
		request.putParams("socialPlatform", platForm);
		SharedPreferences sharedPreferences = AppContext.getInstance().getLocationPreference();
		String city = sharedPreferences.getString("USER_CURRENT_CITY", "");
		request.putParams("city", city);
		
		Float lat = sharedPreferences.getFloat("USER_LAT", 0.0f);
		Float lng = sharedPreferences.getFloat("USER_LNG", 0.0f);
		if(lat > 0 && lng > 0){
			request.putParams("lat", lat);
			request.putParams("lng", lng);
		}
		// Optional fields are added only when non-empty, so the short overload, which passes a
		// null nickname and avatar, leaves them out.
		if(!TextUtils.isEmpty(accessToken)){
			request.putParams("socialAccessToken", accessToken);
		}
		if(!TextUtils.isEmpty(nikeName)){
			request.putParams("nickname", nikeName);
		}
		if(!TextUtils.isEmpty(avatar)){
			request.putParams("avatar", avatar);
		}
		request.putParams("userLoginHw", "android");
		request.putParams("machineCode", AppContext.getInstance().getDeviceCode());
		request.putParams("version", AppContext.getInstance().getAppVersionName());
		UIHelper.printDebugLog("doLoginUnitedly: " + socialUid + " " + platForm + " nikeName:" +nikeName+" avatar:"+avatar);
		return request;
	}
	
	public static StringRequest updatePwd(String loginname, String oldPassword, String newPassword, RequestListener<String> listener){
		String url = Constants.API_ROOT_SSL + "me/updatePw.do";
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams("loginName", loginname);
		request.putParams("password", oldPassword);
		request.putParams("newPassword", newPassword);
		return request;
	}

	public static StringRequest logout(RequestListener<String> listener){
		// The rid goes into the URL before AppContext.logout() runs. That local logout happens
		// when the request is built, not when it is sent or answered.
		String url = Constants.API_ROOT_SSL + "login/out.do?rid=" + TokenUtils.getUser().getRid();
		StringRequest request = new StringRequest(1, url, listener);
		AppContext.getInstance().logout();
		return request;
	}
	
	public static StringRequest chechLoginName(String loginname, RequestListener<String> listener){
		String url = Constants.API_ROOT_SSL + "login/checkLoginName.do?loginName="
				+ encodeParam(loginname);
		StringRequest request = new StringRequest(0, url, listener);
		return request;
	}
	
	//URL 编码查询参数，null 原样返回
	private static String encodeParam(String value){
		// Null passes straight through. UTF-8 is always supported in Java, so the fallback that
		// returns the raw value is not expected to run.
		if(value == null){
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * 发送短信
	 * phone为手机号码
	 * type为短信类型
	 * mode为部署模式，调试模式下为test，否则为deployed
	 * @param app
	 * @param phone
	 * @param type
	 * @param listener
	 * @return
	 */
	public static StringRequest sendSms(AppContext app, String phone, String type, RequestListener<String> listener){
		String mode;
		// Debug mode requests "test" and every other mode requests "deployed".
		if(app.isDebugMode()){
			mode = "test";
		}else{
			mode = "deployed";
		}
		String url = Constants.API_ROOT_SSL + "login/sendmcode.do?phone=" + phone
				+ "&type=" + type + "&mode=" + mode;
		StringRequest request = new StringRequest(0, url, listener);
		return request;
	}
	
	/**
	 * 绑定手机号
	 * 输入参数：uid 表示用户id， phone表示手机号，vcode表示验证码，recomUser表示推荐人
	 * @param phone
	 * @param vcode
	 * @param recomUser
	 * @param listener
	 * @return
	 */
	public static StringRequest bindPhoneNum(String phone, String vcode, String recomUser, RequestListener<String> listener){
		// The uid comes from the stored record. This only builds the request; recording the phone
		// locally is left to savePhoneNum.
		String url = Constants.API_ROOT_SSL + "me/phone.do";
		StringRequest request = new StringRequest(1, url, listener);
		request.putParams("uid", TokenUtils.getUser().getUserId());
		request.putParams("phone", phone);
		request.putParams("vcode", vcode);
		request.putParams("recomUser", recomUser);
		return request;
	}
	
}
