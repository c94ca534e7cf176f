package com.renvavo.zhima.common;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 * Parses the string PayTask.pay returns: resultStatus={9000};memo={...};result={...}
 */
public class AliResult {
	public static final String STATUS_SUCCESS = "9000";
	public static final String STATUS_CANCEL = "6001";

	public String resultStatus;
	public String memo;
	public String result;

	public AliResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return "";
		}
		return content.substring(start + prefix.length(), end);
	}

	public boolean paySuccess() {
		return STATUS_SUCCESS.equals(resultStatus);
	}

	public boolean payCanceled() {
		return STATUS_CANCEL.equals(resultStatus);
	}

	/**
	 * Splits the signed result content into the signed data (everything before &sign_type=) and
	 * the sign value, for the server to verify. Returns null when the content carries no sign or
	 * does not report success="true".
	 */
	public String[] checkSign(String content) {
		if (TextUtils.isEmpty(content) || !content.contains("success=\"true\"")) {
			return null;
		}
		int signTypeIndex = content.indexOf("&sign_type=");
		int signIndex = content.indexOf("&sign=");
		if (signTypeIndex < 0 || signIndex < 0) {
			return null;
		}
		String signData = content.substring(0, signTypeIndex);
		String sign = content.substring(signIndex + "&sign=".length());
		int nextParam = sign.indexOf("&");
		if (nextParam >= 0) {
			sign = sign.substring(0, nextParam);
		}
		sign = sign.replace("\"", "");
		if (TextUtils.isEmpty(sign)) {
			return null;
		}
		return new String[] { signData, sign };
	}
}
