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
	 * Only tests set this: when not null, pay() answers with it instead of the unpaid answer. A
	 * whole answer ("resultStatus={..};memo={..};result={..}") is returned as it is; a bare status
	 * such as "9000" (paid) is answered as Alipay would for the order: its result echoes orderInfo
	 * with success="true" and a sign. Never set by app code; null by default.
	 */
	public static volatile String testPayResult = null;

	/** Alipay's status for a paid order. */
	static final String STATUS_PAID = "9000";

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
			if (override.startsWith("resultStatus=")) {
				return override;
			}
			if (!STATUS_PAID.equals(override) || TextUtils.isEmpty(orderInfo)) {
				return result(override, "");
			}
			// the paid result: the order's fields without the merchant's sign, then Alipay's own
			String fields = orderInfo;
			int signAt = fields.indexOf("&sign=");
			if (signAt >= 0) {
				fields = fields.substring(0, signAt);
			}
			String signed = fields + "&success=\"true\"";
			return "resultStatus={" + STATUS_PAID + "};memo={};result={" + signed + "&sign_type=\"RSA\"&sign=\""
					+ Integer.toHexString(signed.hashCode()) + "\"}";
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
