package com.renvavo.zhima.test.util;

import com.renvavo.zhima.common.SecurityUtil;

/**
 * MD5 of a text as 32 lower-case hex digits (keys of requests and cached files).
 */
public class MD5 {

	public static String Encrypt(String text) {
		return SecurityUtil.getMD5(text);
	}
}
