/*
 * Holds one notice as strings plus an optional Communication, each with a plain getter and setter
 * that stores the value as given.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A notice or dynamic entry. For "my dynamic" entries, communication is the talk it concerns.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String crtTime;
	/**
	 * url stays null unless the source supplies one, so check it before opening.
	 */
	private String url;
	private String fromAvatar;
	private String fromNickname;
	/**
	 * Null unless set, so read its fields only after a null check; the object is kept by
	 * reference, so changes to it show through this Notice.
	 */
	private Communication communication;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFromAvatar() {
		return fromAvatar;
	}

	public void setFromAvatar(String fromAvatar) {
		this.fromAvatar = fromAvatar;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public Communication getCommunication() {
		return communication;
	}

	public void setCommunication(Communication communication) {
		this.communication = communication;
	}
}
