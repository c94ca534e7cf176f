/*
 * Persists the current user's profile as ten string fields in the FILE_USERINFO configuration
 * through CommonUtils.writeConf and readConf, and offers static helpers around it. No instance is
 * cached. Each getter builds a new UserInfo that reads every field from storage. Each modifier
 * reads all fields, changes one, and writes all ten back. hasLogout treats an empty rid as logged
 * out, so rid is the field that marks a session. logout clears it along with every other field.
 */
package com.renvavo.zhima.bean;

import android.content.Context;
import android.util.Pair;

import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.parser.DataEntry;
import com.renvavo.zhima.ui.fragment.WebModuleFunFragment;

import java.util.ArrayList;
import java.util.List;

public class UserInfo extends Storable {
	private static final String FILE_USERINFO = "setting_file_user_info";
	public String rid = "";
	public String userId = "";
	public String userType = "";
	public String leaderStatus = "";
	public String phoneNum = "";
	public String loginName = "";
	public String nickname = "";
	public String unionId = "";
	public String avatar = "";
	public String openLocation = "";

	/**
	 * The parameter order differs from the field order: userId comes first and rid eighth. With
	 * twelve positional arguments, swapped strings still compile. When storeUserInfo is true, all
	 * ten fields are written at once, replacing whatever was stored.
	 */
	public UserInfo(String userId, String userType, String phoneNum, String loginName, String nickname, String unionId, String avatar, String rid, String leaderStatus, String openLocation, boolean storeUserInfo, Context context) {
		super(context);
		this.userId = userId;
		this.userType = userType;
		this.phoneNum = phoneNum;
		this.loginName = loginName;
		this.nickname = nickname;
		this.unionId = unionId;
		this.avatar = avatar;
		this.rid = rid;
		this.leaderStatus = leaderStatus;
		this.openLocation = openLocation;
		if (storeUserInfo) {
			store();
		}
	}

	/**
	 * With false, every field keeps its empty-string default. With true, each field is replaced by
	 * what readConf returns for it.
	 */
	public UserInfo(boolean restoreLastStoredUserInfo, Context context) {
		super(context);
		if (restoreLastStoredUserInfo) {
			restore();
		}
	}

	@Override
	protected void store() {
		// These key names must match the ones restore() reads. A key renamed in only one method
		// would read back as whatever readConf returns for an absent key.
		List<Pair<String, String>> key_val_s = new ArrayList<Pair<String, String>>();
		Pair<String, String> pair0 = Pair.create("userId", this.userId);
		Pair<String, String> pair1 = Pair.create("userType", this.userType);
		Pair<String, String> pair2 = Pair.create("phoneNum", this.phoneNum);
		Pair<String, String> pair3 = Pair.create("loginName", this.loginName);
		Pair<String, String> pair4 = Pair.create("nickname", this.nickname);
		Pair<String, String> pair5 = Pair.create("unionId", this.unionId);
		Pair<String, String> pair6 = Pair.create("avatar", this.avatar);
		Pair<String, String> pair7 = Pair.create("rid", this.rid);
		Pair<String, String> pair8 = Pair.create("leaderStatus", this.leaderStatus);
		Pair<String, String> pair9 = Pair.create("openLocation", this.openLocation);
		key_val_s.add(pair0);
		key_val_s.add(pair1);
		key_val_s.add(pair2);
		key_val_s.add(pair3);
		key_val_s.add(pair4);
		key_val_s.add(pair5);
		key_val_s.add(pair6);
		key_val_s.add(pair7);
		key_val_s.add(pair8);
		key_val_s.add(pair9);

		// Every write and read in this class passes FILE_USERINFO with 0 as the third argument, so
		// store() and restore() address the same configuration.
		CommonUtils.writeConf(mContext, FILE_USERINFO, 0, key_val_s);
	}

	@Override
	protected void restore() {
		this.userId = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "userId");
		this.userType = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "userType");
		this.phoneNum = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "phoneNum");
		this.loginName = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "loginName");
		this.nickname = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "nickname");
		this.unionId = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "unionId");
		this.rid = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "rid");
		this.avatar = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "avatar");
		this.leaderStatus = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "leaderStatus");
		this.openLocation = CommonUtils.readConf(mContext, FILE_USERINFO, 0, "openLocation");
	}

	/**
	 * Does nothing for an empty string. The raw response is written to the web cache before
	 * parsing, so it is cached even if parsing fails. The parsed UserInfo is passed on only when
	 * the entry reports success.
	 */
	public static void login(String userinfo, Context context) {
		if (StringUtils.isEmpty(userinfo))
			return;
		WebModuleFunFragment.writeUserInfoToWebCache(context, userinfo);
		DataEntry<UserInfo> de = UserInfoParser._parse(userinfo, null);
		if (de != null && de.isReponseSuccess()) {
			UserInfo ui = de.getEntity();
			startOrStopGpsUploadServiceAfterLogin(ui);
		}
	}

	public static void startOrStopGpsUploadServiceAfterLogin(UserInfo ui) {

	}

	/**
	 * Creating an instance with storeUserInfo true overwrites all ten stored fields with empty
	 * strings. This leaves rid empty, so hasLogout() returns true afterwards.
	 */
	public static void logout(Context context) {
		new UserInfo("", "", "", "", "", "", "", "", "", "", true, context);
		WebModuleFunFragment.deleteUserInfoFromWebCache(context);
	}

	public static boolean hasLogout(Context context) {
		String rid = getRid(context);
		return StringUtils.isEmpty(rid);
	}

	/**
	 * Each call re-reads all ten fields from storage, and the same holds for the other getters
	 * below.
	 */
	public static String getRid(Context context) {
		UserInfo ui = new UserInfo(true, context);
		return ui.rid;
	}

	public static String getUerid(Context context) {
		UserInfo ui = new UserInfo(true, context);
		return ui.userId;
	}

	public static String getNickname(Context context) {
		UserInfo ui = new UserInfo(true, context);
		return ui.nickname;
	}

	/**
	 * Leaves storage untouched for a nickname that StringUtils.isEmpty rejects.
	 */
	public static void modifyNickname(Context context, String nickname) {
		if (!StringUtils.isEmpty(nickname)) {
			UserInfo ui = new UserInfo(true, context);
			ui.nickname = nickname;
			ui.store();
		}
	}

	public static String getAvatarUrl(Context context) {
		UserInfo ui = new UserInfo(true, context);
		return ui.avatar;
	}

	/**
	 * Strips the five-character prefix only when the id starts with "bbztx". For example,
	 * "bbztx42" gives "42", while "x bbztx" and "" come back unchanged.
	 * getUserIdByEaseChatUserId(getEaseChatUsername("42")) gives "42".
	 */
	public static String getUserIdByEaseChatUserId(String easeChatUserId) {
		if (!StringUtils.isEmpty(easeChatUserId)) {
			int i = easeChatUserId.indexOf("bbztx");
			if (i == 0) {
				easeChatUserId = easeChatUserId.substring(5);
			}
		}
		return easeChatUserId;
	}

	public static String getEaseChatUsername(String userid) {
		return "bbztx" + userid;
	}

	public static String getEaseChatPassword(Context context) {
		return "EASECHAT_PASSWORD_PLACEHOLDER";
	}

	/**
	 * Stores the role only if isValidUserRole accepts it and it differs from the stored one, which
	 * avoids a write when nothing changes.
	 */
	public static void modifyUserRole(Context context, String role) {
		if (isValidUserRole(role)) {
			UserInfo ui = new UserInfo(true, context);
			if (!ui.userType.equals(role)) {
				ui.userType = role;
				ui.store();
			}
		}
	}

	public static String getUserRole(Context context) {
		UserInfo ui = new UserInfo(true, context);
		return ui.userType;
	}

	public static boolean isValidUserRole(String role) {
		// Exactly six one-letter codes are accepted. isWorker accepts the subset "l" and "s", and
		// isParent accepts only "c". Because the literal is the receiver of equals, a null role
		// returns false.
		return "s".equals(role) || "b".equals(role) || "a".equals(role) || "c".equals(role) || "l".equals(role) || "v".equals(role);
	}

	public static boolean isWorker(String role) {
		return "l".equals(role) || "s".equals(role);
	}

	public static boolean isParent(String role) {
		return "c".equals(role);
	}

	/**
	 * True only when the stored leaderStatus is exactly "2". A null context returns false without
	 * touching storage.
	 */
	public static boolean isCurrentUserTeamLeader(Context context) {
		if (context == null)
			return false;

		return "2".equals(new UserInfo(true, context).leaderStatus);
	}
}
