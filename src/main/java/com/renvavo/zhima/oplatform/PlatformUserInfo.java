/*
 * Holds the third-party login result sent with MSG_LOGIN. Platform name, user id, token and
 * nickname come from the platform's stored account data, while the avatar and union id are read
 * from the user-info map the platform returned.
 */
package com.renvavo.zhima.oplatform;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvavo.zhima.UIHelper;

import java.io.Serializable;
import java.util.Map;

/**
 * 第三方用户数据对象类
 *
 */
public class PlatformUserInfo implements Serializable {

	private static final long serialVersionUID = 5797539046147596200L;

	private String plat;
	private String userid;
	private String accessToken;
	private String nickname;
	private String avatar;
	private String unionID;

	/**
	 * 初始化第三方有效数据参数
	 * @param platform
	 * @param userInfo
	 */
	public PlatformUserInfo(Platform platform,Map<String, Object> userInfo) {
		// A null platform leaves every field null.
		if (platform != null) {
			// Any exception, such as a null map reaching toString, is printed and leaves the
			// fields not yet set as null.
			try {
				this.plat = platform.getDb().getPlatformNname();
				this.userid = platform.getDb().getUserId();
				this.accessToken = platform.getDb().getToken();
				this.nickname = platform.getDb().getUserName();

				UIHelper.printDebugLog("PlatformUserInfo: " + userInfo.toString());

				// Each platform names its avatar field differently; other platforms leave avatar
				// null here and fall back below.
				if (plat.equals(QZone.NAME)) {
					this.avatar = (String)userInfo.get("figureurl_qq_2");
				}else if (plat.equals(SinaWeibo.NAME)) {
					this.avatar = (String)userInfo.get("avatar_hd");
				}else if (plat.equals(Wechat.NAME)) {
					this.avatar = (String)userInfo.get("headimgurl");
				}
				unionID = (String)userInfo.get("unionid");
				// A missing unionid becomes an empty string, so a successful build never leaves it
				// null.
				if (unionID == null){
					unionID = "";
				}
				// An empty or missing avatar falls back to the icon stored in the platform's
				// account data.
				this.avatar = TextUtils.isEmpty(avatar) ? platform.getDb().getUserIcon() : avatar;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUnionID() {
		return unionID;
	}

	public void setUnionID(String unionID) {
		this.unionID = unionID;
	}
}
