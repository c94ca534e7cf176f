package com.renvavo.zhima.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信支付结果回调. WeChat opens this screen with the pay reply; the reply goes to every
 * registered IWXPayBackListener (PayUtil registers one per payment) and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public interface IWXPayBackListener {
		void WXPayBack(BaseResp resp);
	}

	private static final List<IWXPayBackListener> sListeners = new ArrayList<IWXPayBackListener>();

	private IWXAPI api;

	public static void registerWXPayBackListener(IWXPayBackListener listener) {
		synchronized (sListeners) {
			if (listener != null && !sListeners.contains(listener)) {
				sListeners.add(listener);
			}
		}
	}

	public static void unregisterWXPayBackListener(IWXPayBackListener listener) {
		synchronized (sListeners) {
			sListeners.remove(listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Opened without a WeChat reply: nothing to report.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// This screen only reports pay replies.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		List<IWXPayBackListener> listeners;
		synchronized (sListeners) {
			listeners = new ArrayList<IWXPayBackListener>(sListeners);
		}
		// A copy, since a listener unregisters itself while it handles the reply.
		for (IWXPayBackListener listener : listeners) {
			listener.WXPayBack(resp);
		}
		finish();
	}
}
