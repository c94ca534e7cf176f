// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which is not served.
// Billing stays in force: WeChat's answer to a payment is "cancelled" unless a test says otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/**
	 * Only tests set this: the errCode WeChat answers a payment request with. By default the user
	 * cancels (ERR_USER_CANCEL), so nothing is ever paid. App code never sets it.
	 */
	public static volatile int testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiStandIn(context, appId);
	}
}
