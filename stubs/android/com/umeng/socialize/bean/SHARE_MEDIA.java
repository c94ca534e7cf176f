// Stand-in for Umeng social's SHARE_MEDIA (com.umeng.socialize.bean): the platform that sign-in
// names (the project signs in with WeChat only).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
