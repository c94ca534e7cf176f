/*
 * A serializable bean for one wish with its author, text, time, logo and like state.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A wish entry with its likes.
 */
public class Wish implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fid;
	private String uid;
	private String nickname;
	private String content;
	private String crtTime;
	private String logo;
	/**
	 * favorCount and isFavor are stored independently; neither setter changes the other, so
	 * toggling a like means updating both.
	 */
	private int favorCount;
	/**
	 * isFavor is an int rather than a boolean; the bean checks no range, and unset it reads 0.
	 */
	private int isFavor;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}
}
