/*
 * Builds ShareSDK listeners that turn platform results into UIHandler messages for a
 * Handler.Callback. The login listener reports auth codes only for user-info actions, and on
 * completion it also sends MSG_LOGIN carrying a PlatformUserInfo. The share listener forwards
 * every outcome, with the action in arg1.
 */
package com.renvavo.zhima.oplatform;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;

import java.util.HashMap;

/**
 * 提供操作动作对应的实现
 *
 */
public class OplatformFactory {

	/**
	 * 根据登录监听对登录的结果进行处理
	 * @param callback
	 * @return
	 */
	public static PlatformActionListener getLoginListener(final Handler.Callback callback) {
		OplatformActionListener platformActionListener = new OplatformActionListener() {

			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				// The super call sends MSG_AUTH_COMPLETE through onCheck first, so for a user-info
				// action the callback receives that code before MSG_LOGIN. A null platform yields
				// MSG_AUTH_ERROR instead.
				super.onComplete(plat, action, res);
				if (plat != null) {
					PlatformUserInfo userinfo = new PlatformUserInfo(plat, res);
					Message msg = new Message();
					msg.what = OplatformUtil.MSG_LOGIN;
					msg.obj = userinfo;
					UIHandler.sendMessage(msg, callback);
				} else {
					UIHandler.sendEmptyMessage(OplatformUtil.MSG_AUTH_ERROR, callback);
				}
			}

			void onCheck(int authCode, Platform plat, int action) {
				if (Platform.ACTION_USER_INFOR == action) {
					UIHandler.sendEmptyMessage(authCode, callback);
				}
			}
		};
		return platformActionListener;
	}

	/**
	 * 根据分享监听对结果进行处理
	 * @return
	 */
	public static PlatformActionListener getShareListener(final Handler.Callback callback) {
		OplatformActionListener actionListener = new OplatformActionListener() {
			void onCheck(int authCode, Platform plat, int action) {
				Message msg = new Message();
				msg.what = authCode;
				msg.arg1 = action;
				UIHandler.sendMessage(msg, callback);
			}
		};
		return actionListener;
	}
}
