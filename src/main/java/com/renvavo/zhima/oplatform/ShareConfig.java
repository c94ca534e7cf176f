/*
 * Holds the ShareSDK app key and per-platform flags as the strings "true" or "false".
 * ShareBaseActivity puts these flags into each platform's developer-info map before sharing. The
 * class also holds the Sina Weibo callback address and a comma-joined authorisation scope.
 */
package com.renvavo.zhima.oplatform;

/**
 * <p>ShareSDK所需第三方平台配置</p>
 *
 */
public class ShareConfig {

	/** ShareSDK AppKey */
	public static final String APPKEY = "YOUR_SHARESDK_APPKEY";

	/** 各平台是否启用 */
	public static final String ENABLE_SINA_WEIBO = "true";
	/**
	 * Every platform shared through ShareBaseActivity except SMS reads its Enable flag from this
	 * block.
	 */
	public static final String ENABLE_WXFRIEND = "true";
	public static final String ENABLE_QZONE = "true";
	public static final String ENABLE_QQFRIEND = "true";
	public static final String ENABLE_CIRCLE_FRIEND = "true";

	/** 各平台审核标志 */
	public static final String BYPASSAPPROVAL_CIRCLE_FRIEND = "false";
	public static final String BYPASSAPPROVAL_QZONE = "false";
	public static final String BYPASSAPPROVAL_WXFRIEND = "false";
	public static final String BYPASSAPPROVAL_SINA_WEIBO = "false";
	/**
	 * Of these flags, only QQ's is true.
	 */
	public static final String BYPASSAPPROVAL_QQFRIEND = "true";
	/** 分享客户端标志 */
	public static final String SHAREBYAPPCLIENT_QQFRIEND = "true";
	/**
	 * ShareByAppClient is set for QQ, QZone and Sina Weibo from these three flags.
	 */
	public static final String SHAREBYAPPCLIENT_QZONE = "true";
	public static final String SHAREBYAPPCLIENT_SINA_WEIBO = "true";

	/** SinaWeibo授权Callback地址 */
	public static final String REDIRECTURL_SINA_WEIBO = "https://openapi.baidu.com/social/oauth/2.0/receiver";

	/** SinaWeibo授权范围参数 */
	public static final String SINA_SCOPE = "email,"							//邮件接口
			+ "direct_messages_read,"												//私信列表接口
			+ "direct_messages_write,"												//发私信接口
			+ "friendships_groups_read,"											//获取分组接口
			+ "friendships_groups_write,"											//管理分组接口
			+ "statuses_to_me_read,"												//收到的提及我的微博接口
			+ "follow_app_official_microblog,"										//关注官方微博接口
			+ "invitation_write";													//发送邀请和召回邀请接口
}
