/*
 * Receives the map SDK's key-check and network-error broadcasts registered by BaiduMapActivity,
 * and only writes a log line for each.
 */
package com.renvavo.zhima.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
 */
public class SDKReceiver extends BroadcastReceiver {
	final BaiduMapActivity activity;

	public SDKReceiver(BaiduMapActivity baiduMapActivity) {
		super();
		activity = baiduMapActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String s = "";
		String action = intent.getAction();
		// An action other than the two registered ones is logged with an empty message.
		if (action.equals("permission check error")) {
			s = "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置";
		} else if (action.equals("network error")) {
			s = "网络出错";
		}
		Log.e("YZ", "action: " + action + "* " + s);
	}

}
