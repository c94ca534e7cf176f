/*
 * A serializable bean for one ranking row with an avatar, a nickname and a count.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * One row of a grab-ticket ranking.
 */
public class rank implements Serializable {

	private static final long serialVersionUID = 1L;
	private String avatar;
	private String nickname;
	/**
	 * num is text, so rows sorted by it as strings put "10" before "9"; numeric order needs
	 * parsing.
	 */
	private String num;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
