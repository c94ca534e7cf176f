/*
 * Keeps one headline as five strings with plain getters and setters; nothing is parsed or escaped
 * here.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A news headline (blog); content is HTML.
 */
public class Headline implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bid;
	private String title;
	/**
	 * Stored exactly as received; rendering it as HTML is left to the caller, which must handle
	 * null when it is unset.
	 */
	private String content;
	private String image;
	private String time;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
