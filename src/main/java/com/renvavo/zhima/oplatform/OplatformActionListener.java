/*
 * Funnels the three ShareSDK outcomes (cancel, complete and error) into one onCheck hook, each
 * with its matching OplatformUtil auth code. Subclasses therefore handle all outcomes in one place
 * and can still override a single callback.
 */
package com.renvavo.zhima.oplatform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 第三方平台登录/分享回调的接口类
 *
 */
abstract class OplatformActionListener implements PlatformActionListener {

	public void onCancel(Platform plat, int action) {
		onCheck(OplatformUtil.MSG_AUTH_CANCEL, plat, action);
	}

	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		onCheck(OplatformUtil.MSG_AUTH_COMPLETE, plat, action);
	}

	public void onError(Platform plat, int action, Throwable t) {
		onCheck(OplatformUtil.MSG_AUTH_ERROR, plat, action);
	}

	abstract void onCheck(int authCode, Platform plat, int action);
}
