/*
 * Offers two ways to share. The static share opens the platform chooser through OplatformUtil. The
 * other way is an instance: createShareInstance builds it around an Activity, and each shareTo*
 * method sends one web-page share to one platform. Each shareTo* builds a settings map from
 * ShareConfig flags and a ShareParams, then passes both to doShare. doShare registers the
 * settings, gets the platform for the stored Activity, attaches the listener and starts the share.
 * The Activity is the only state; destroyShareInstance clears it, so shareTo* calls must come
 * between create and destroy.
 */
package com.renvavo.zhima.oplatform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;

import java.util.HashMap;

/**
 * 分享: either the share screen (share) or a direct share to one platform through an instance
 * that keeps ShareSDK started until destroyShareInstance.
 */
public class ShareUtil {
	private Activity mActivity;

	private ShareUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 显示分享到各平台的界面
	 */
	public static void share(Context context, String shareImage, String shareTitle, String shareText, String shareUrl) {
		// The arguments are passed on in a different order from this method's parameters: title,
		// text, image, then url.
		OplatformUtil.showShareSDKModle(context, shareTitle, shareText, shareImage, shareUrl);
	}

	/**
	 * OplatformUtil.initShareSDK runs before the instance is built, so every shareTo* call on the
	 * returned object comes after it.
	 */
	public static ShareUtil createShareInstance(Activity activity) {
		OplatformUtil.initShareSDK(activity);
		return new ShareUtil(activity);
	}

	/**
	 * ShareSDK is stopped through the given activity even when shareUtil is null.
	 */
	public static void destroyShareInstance(ShareUtil shareUtil, Activity activity) {
		if (shareUtil != null) {
			shareUtil.mActivity = null;
		}
		OplatformUtil.stopShareSDK(activity);
	}

	public void shareToWeixin(String title, String text, String image, String url, PlatformActionListener listener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Enable", ShareConfig.ENABLE_WXFRIEND);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageOrLogo(image));
		sp.setUrl(url);
		doShare(Wechat.NAME, map, sp, listener);
	}

	public void shareToWeixinMoments(String title, String text, String image, String url, PlatformActionListener listener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Enable", ShareConfig.ENABLE_CIRCLE_FRIEND);
		map.put("BypassApproval", ShareConfig.BYPASSAPPROVAL_CIRCLE_FRIEND);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageOrLogo(image));
		sp.setUrl(url);
		doShare(WechatMoments.NAME, map, sp, listener);
	}

	public void shareToSinaWeibo(String title, String text, String image, String url, PlatformActionListener listener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ShareByAppClient", ShareConfig.SHAREBYAPPCLIENT_SINA_WEIBO);
		map.put("Enable", ShareConfig.ENABLE_SINA_WEIBO);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setImageUrl(imageOrLogo(image));
		sp.setTitleUrl(url);
		// The link is appended straight onto the text with no separator; text "Read" and url "U"
		// give "ReadU".
		sp.setText(text + url);
		doShare(SinaWeibo.NAME, map, sp, listener);
	}

	public void shareToQQ(String title, String text, String image, String url, PlatformActionListener listener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Enable", ShareConfig.ENABLE_QQFRIEND);
		map.put("ShareByAppClient", ShareConfig.SHAREBYAPPCLIENT_QQFRIEND);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setText(text);
		sp.setImageUrl(imageOrLogo(image));
		doShare(QQ.NAME, map, sp, listener);
	}

	public void shareToQzone(String title, String text, String image, String url, PlatformActionListener listener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ShareByAppClient", ShareConfig.SHAREBYAPPCLIENT_QZONE);
		map.put("Enable", ShareConfig.ENABLE_QZONE);
		map.put("BypassApproval", ShareConfig.BYPASSAPPROVAL_QZONE);
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setImageUrl(imageOrLogo(image));
		sp.setText(text);
		sp.setTitleUrl(url);
		// This reads mActivity, so it needs an instance that has not been destroyed.
		sp.setSite(mActivity.getString(R.string.app_name));
		doShare(QZone.NAME, map, sp, listener);
	}

	public void shareToShortMessage(String title, String text, String image, String url, PlatformActionListener listener) {
		ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
		// Only text and url reach the message; title and image are ignored, and the address is
		// left empty.
		sp.setAddress("");
		sp.setText(text + url);
		doShare(ShortMessage.NAME, new HashMap<String, Object>(), sp, listener);
	}

	private static String imageOrLogo(String image) {
		// A null or empty image falls back to Constants.LOGO_URL, so every web-page share carries
		// a picture.
		return TextUtils.isEmpty(image) ? Constants.LOGO_URL : image;
	}

	private void doShare(String name, HashMap<String, Object> devInfo, Platform.ShareParams sp, PlatformActionListener listener) {
		// The settings are registered on every call, before the platform is fetched, so each share
		// applies its own map.
		ShareSDK.setPlatformDevInfo(name, devInfo);
		Platform platform = ShareSDK.getPlatform(mActivity, name);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}
}
