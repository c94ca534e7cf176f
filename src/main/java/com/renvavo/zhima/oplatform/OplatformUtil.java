/*
 * Collects the app's ShareSDK entry points: starting and stopping the SDK with the configured key,
 * and launching the share screens with their content packed into Intent extras. It also clears
 * stored QZone, Sina Weibo and WeChat accounts on logout and warns when the developer setting that
 * destroys activities is on. The extra keys written here are the ones ShareBaseActivity reads
 * back.
 */
package com.renvavo.zhima.oplatform;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;

/**
 * <p>完成第三方平台登录权限验证,操作结果的回调,登录或者分享调用方法等对应操作</p>
 *
 */
public class OplatformUtil {
	/** 取消授权 */
	public static final int MSG_AUTH_CANCEL = 1;
	/** 授权出错 */
	public static final int MSG_AUTH_ERROR = 2;
	/** 授权完成 */
	public static final int MSG_AUTH_COMPLETE = 3;
	public static final int MSG_USERID_FOUND = 4;
	/** 返回登录用户数据 */
	public static final int MSG_LOGIN = 5;

	/**
	 * ShareSDK初始化
	 */
	public static void initShareSDK(Activity activity) {
		ShareSDK.initSDK(activity , ShareConfig.APPKEY);
	}

	/**
	 * 显示邀请分享到各平台的界面
	 *
	 * @param context
	 * @param shareTitle
	 * @param shareText
	 */
	public static void showInviteShareSDKModle(Context context, String shareTitle, String shareText) {
		// The invite screen always gets the app logo, a fixed site link and action type 11, with
		// no aid.
		Intent intent = new Intent(context, ShareInviteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("shareTitle", shareTitle);
		bundle.putString("shareText", shareText);
		bundle.putString("shareImage", Constants.LOGO_URL);
		bundle.putString("shareUrl", "http://www.share-site.example/");
		bundle.putInt("actionType", 11);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 显示分享到各平台的界面
	 *
	 * @param context
	 * @param shareTitle
	 * @param shareText
	 * @param shareImage
	 * @param shareUrl
	 */
	public static void showShareSDKModle(Context context, String shareTitle, String shareText, String shareImage, String shareUrl) {
		// Delegates with an empty aid, action type 0 and no article, so the plain ShareActivity is
		// opened.
		showShareSDKModle(context, shareTitle, shareText, shareImage, shareUrl, "", 0, null);
	}
	
	public static void showShareSDKModle(Context context, String shareTitle, String shareText, String shareImage, String shareUrl, String shareAid, int actionType) {
		showShareSDKModle(context, shareTitle, shareText, shareImage, shareUrl, shareAid, actionType,null);
	}

	/**
	 * 显示分享到各平台的界面
	 *
	 * @param context
	 * @param shareTitle
	 * @param shareText
	 * @param shareImage
	 * @param shareUrl
	 * @param actionType
	 */
	public static void showShareSDKModle(Context context, String shareTitle, String shareText, String shareImage, String shareUrl, String shareAid, int actionType, Article article) {
		// A rapid second tap, as judged by UIHelper.isFastDoubleClick, opens nothing.
		if (!UIHelper.isFastDoubleClick()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// A null article selects ShareActivity; otherwise ShareTicketActivtiy is opened and
			// the article travels as a Serializable extra.
			if(article==null){
				intent.setClass(context, ShareActivity.class);
			}else{
				intent.setClass(context, ShareTicketActivtiy.class);
				bundle.putSerializable("article", article);
			}
			bundle.putString("shareAid", shareAid);
			bundle.putString("shareTitle", shareTitle);
			bundle.putString("shareText", shareText);
			bundle.putString("shareImage", shareImage);
			bundle.putString("shareUrl", shareUrl);
			bundle.putInt("actionType", actionType);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 不带界面的平台分享，当前为空实现
	 *
	 * @param context
	 * @param shareTitle
	 * @param shareText
	 * @param shareImage
	 * @param shareUrl
	 * @param platForm
	 */
	public static void autoShareSDKShare(Context context, String shareTitle, String shareText, String shareImage, String shareUrl, String platForm) {
	}

	/**
	 * 停止 ShareSDK
	 * @param activity
	 */
	public static void stopShareSDK(Activity activity) {
		ShareSDK.stopSDK(activity);
	}

	/**
	 * 注销登录时清空ShareSDK下所有客户端账号；
	 */
	public static void logoutShareSDK() {
		// The SDK is started on the application context before the accounts are removed and
		// stopped afterwards, so this works even when no share screen has started it.
		AppContext app = AppContext.getInstance();
		ShareSDK.initSDK(app , ShareConfig.APPKEY);
		clearShareSDKAccount(app);
		ShareSDK.stopSDK(app);
	}

	public static void clearShareSDKAccount(Context context) {
		// A null context does nothing, and each platform is checked for null separately, so a
		// missing one does not stop the others from being cleared.
		if (context != null) {
			Platform qz = ShareSDK.getPlatform(context, QZone.NAME);
			if (qz != null) {
				qz.removeAccount(true);
			}
			Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			if (weibo != null) {
				weibo.removeAccount(true);
			}
			Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			if (wechat != null) {
				wechat.removeAccount(true);
			}
		}
	}
	
	/**
	 * 检查用户是否设置了"不保留活动"项
	 *
	 */
	public static boolean alwaysFinishAct(final Context context) {

		boolean isAlwatFinish = false;
		// Reads the system setting with a default of 0; only the value 1 counts as enabled.
		int alwaysFinish = Settings.System.getInt(context.getContentResolver(), "always_finish_activities", 0);
		if(alwaysFinish == 1){
			isAlwatFinish =  true;
		}
		if (isAlwatFinish) {
			DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					context.startActivity(intent);
				}
			};

			String title = "\"不保留活动\"选项设置";
			String posStr = "现在就去设置";
			String negStr = "下次再说";
			String message = "检测到系统设置中的\"不保留活动\"选项被开启，为保证能用第三方账号快速登录,请您关闭此选项";
			// The context is cast to Activity here, so callers must pass an Activity whenever the
			// setting may be on. The positive button opens the developer settings, and the
			// negative one has no listener.
			UIHelper.showSimpleDialog((Activity)context,title, posListener, null, posStr, negStr, message);
		}
		// Returns whether the setting is enabled, which is also whether the dialog was shown.
		return isAlwatFinish;
	}
}
