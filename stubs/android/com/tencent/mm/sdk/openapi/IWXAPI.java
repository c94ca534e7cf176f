// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which is not served: the
// app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Sends req to WeChat; its answer comes to the app's wxapi entry activity. */
	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from an entry activity's intent and passes it to handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
