// Stand-in for the WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi), which is not
// served: it answers in WeChat's place by starting the app's wxapi entry activity with the reply.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * A payment request is answered as WeChat answers it: the app's
 * {@code <package>.wxapi.WXPayEntryActivity} is started with the reply in its intent, and the
 * activity hands it on with {@link #handleIntent(Intent, IWXAPIEventHandler)}. The reply's errCode
 * is {@link WXAPIFactory#testPayErrCode} (cancelled unless a test sets it).
 */
class WXApiStandIn implements IWXAPI {

	private static final String EXTRA_COMMAND = "wxapi_standin.command";
	private static final String EXTRA_ERR_CODE = "wxapi_standin.errcode";
	private static final String EXTRA_ERR_STR = "wxapi_standin.errstr";
	private static final String EXTRA_TRANSACTION = "wxapi_standin.transaction";
	private static final String EXTRA_PREPAY_ID = "wxapi_standin.prepayid";
	private static final String EXTRA_EXT_DATA = "wxapi_standin.extdata";

	private final Context mContext;
	private String mAppId;

	WXApiStandIn(Context context, String appId) {
		mContext = context;
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		if (appId != null) {
			mAppId = appId;
		}
		return mAppId != null;
	}

	/** The stand-in answers in WeChat's place, so WeChat counts as installed. */
	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (mContext == null || req == null || !req.checkArgs() || !(req instanceof PayReq)) {
			return false;
		}
		PayReq pay = (PayReq) req;
		int errCode = WXAPIFactory.testPayErrCode;
		Intent intent = new Intent();
		intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
		intent.putExtra(EXTRA_ERR_CODE, errCode);
		intent.putExtra(EXTRA_ERR_STR, errCode == 0 ? null : "payment not completed");
		intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
		intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
		intent.putExtra(EXTRA_EXT_DATA, pay.extData);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null
				|| intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, PayResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
		resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
		handler.onResp(resp);
		return true;
	}
}
