// Stand-in for ShareSDK's entry class (cn.sharesdk.framework), which is not served: platforms by
// name, their dev info, the shares made (for tests to read) and the sign-in accounts tests set.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

	/** One share made through a platform: the platform's name and the share params. */
	public static class Share {
		public final String platform;
		public final HashMap<String, Object> params;

		Share(String platform, HashMap<String, Object> params) {
			this.platform = platform;
			this.params = params;
		}

		@Override
		public String toString() {
			return platform + params;
		}
	}

	/** A sign-in account: the db values and the user info that showUser reports. */
	static class Account {
		final String userId;
		final String token;
		final String userName;
		final String userIcon;
		final HashMap<String, Object> userInfo;

		Account(String userId, String token, String userName, String userIcon, HashMap<String, Object> userInfo) {
			this.userId = userId;
			this.token = token;
			this.userName = userName;
			this.userIcon = userIcon;
			this.userInfo = userInfo == null ? new HashMap<String, Object>() : new HashMap<String, Object>(userInfo);
		}
	}

	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();
	private static final Map<String, HashMap<String, Object>> sDevInfo = new HashMap<String, HashMap<String, Object>>();
	private static final List<Share> sShares = Collections.synchronizedList(new ArrayList<Share>());
	/** Sign-in accounts per platform name; only tests (or the run command) set them. None by default. */
	private static final Map<String, Account> sAccounts = new HashMap<String, Account>();

	public static void initSDK(Context context) {
		initSDK(context, null);
	}

	/** Starts the SDK with appKey. No platform service is contacted, so there is nothing to start. */
	public static void initSDK(Context context, String appKey) {
	}

	/** Stops the SDK; platforms and their signed-in accounts stay, as the library keeps them. */
	public static void stopSDK(Context context) {
	}

	/** The platform named name (its class's NAME), the same object on every call; null if unknown. */
	public static Platform getPlatform(Context context, String name) {
		synchronized (sPlatforms) {
			Platform p = sPlatforms.get(name);
			if (p == null) {
				if (SinaWeibo.NAME.equals(name)) {
					p = new SinaWeibo(context);
				} else if (QQ.NAME.equals(name)) {
					p = new QQ(context);
				} else if (QZone.NAME.equals(name)) {
					p = new QZone(context);
				} else if (Wechat.NAME.equals(name)) {
					p = new Wechat(context);
				} else if (WechatMoments.NAME.equals(name)) {
					p = new WechatMoments(context);
				} else if (ShortMessage.NAME.equals(name)) {
					p = new ShortMessage(context);
				}
				if (p != null) {
					sPlatforms.put(name, p);
				}
			}
			return p;
		}
	}

	/** Keeps a copy of the platform's settings; "Enable" set to "false" turns its shares into errors. */
	public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
		synchronized (sDevInfo) {
			sDevInfo.put(name, devInfo == null ? new HashMap<String, Object>() : new HashMap<String, Object>(devInfo));
		}
	}

	static boolean isEnabled(String name) {
		synchronized (sDevInfo) {
			HashMap<String, Object> info = sDevInfo.get(name);
			Object enable = info == null ? null : info.get("Enable");
			return enable == null || !"false".equalsIgnoreCase(String.valueOf(enable));
		}
	}

	/** The library's usage statistics; nothing is collected here. */
	public static void logDemoEvent(int event, Platform platform) {
	}

	static void recordShare(String platformName, HashMap<String, Object> params) {
		sShares.add(new Share(platformName, params));
	}

	/** The shares made so far, oldest first. */
	public static List<Share> getShares() {
		synchronized (sShares) {
			return new ArrayList<Share>(sShares);
		}
	}

	public static void clearShares() {
		sShares.clear();
	}

	/**
	 * Names the account that sign-in on the platform named platformName answers with: the db
	 * values and the user info map (e.g. "headimgurl", "unionid" for Wechat). A null userId and
	 * token removes it.
	 */
	public static void setAccount(String platformName, String userId, String token, String userName,
			String userIcon, HashMap<String, Object> userInfo) {
		synchronized (sAccounts) {
			if (userId == null && token == null) {
				sAccounts.remove(platformName);
			} else {
				sAccounts.put(platformName, new Account(userId, token, userName, userIcon, userInfo));
			}
		}
	}

	static Account accountOf(String platformName) {
		synchronized (sAccounts) {
			return sAccounts.get(platformName);
		}
	}
}
