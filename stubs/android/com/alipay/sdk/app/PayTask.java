// Stand-in for Alipay's PayTask (com.alipay.sdk.app), which is not served. Billing stays in force:
// no payment is ever made, so pay() answers "cancelled" in Alipay's result form.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

	/** Alipay's status for a payment the user left unfinished. */
	static final String STATUS_CANCELLED = "6001";
	/** Alipay's status for a failed payment. */
	static final String STATUS_FAILED = "4000";

	/**
	 * Only tests set this: when not null, pay() returns it instead of the unpaid answer (e.g.
	 * "resultStatus={9000};memo={};result={...}"). Never set by app code; null by default.
	 */
	public static volatile String testPayResult = null;

	/** activity would host Alipay's pay screen; the stand-in shows none. */
	public PayTask(Activity activity) {
	}

	/**
	 * Pays orderInfo; blocks the calling (worker) thread until the payment ends and returns
	 * "resultStatus={..};memo={..};result={..}". Without an Alipay service the payment never
	 * completes: an empty order fails (4000), any other is cancelled (6001).
	 */
	public String pay(String orderInfo) {
		String override = testPayResult;
		if (override != null) {
			return override;
		}
		if (TextUtils.isEmpty(orderInfo)) {
			return result(STATUS_FAILED, "订单信息为空");
		}
		return result(STATUS_CANCELLED, "用户中途取消");
	}

	private static String result(String status, String memo) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
