/*
 * Serializable bundle of nickname, avatar and disturb strings filled by UserInfo1Parser; each
 * field defaults to an empty string.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

public class UserInfo1 implements Serializable {
	public String nickname = "";
	public String avatar = "";
	public String disturb = "";
}
