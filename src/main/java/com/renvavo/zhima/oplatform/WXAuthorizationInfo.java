package com.renvavo.zhima.oplatform;

import java.util.Map;

/**
 * 微信授权登录后取得的用户信息 (the map the sign-in SDK returns for weixin).
 */
public class WXAuthorizationInfo {
	public String unionid;
	public String nickname;
	public String headimgurl;

	public WXAuthorizationInfo(Map<String, String> map) {
		if (map != null) {
			unionid = map.get("unionid");
			nickname = map.get("nickname");
			headimgurl = map.get("headimgurl");
		}
	}
}
