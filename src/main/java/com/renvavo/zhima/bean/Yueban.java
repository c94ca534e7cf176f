/*
 * A serializable bean for one partner post with its title, page url, text, logo and time.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A partner post; url is its page.
 */
public class Yueban implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private String content;
	private String logo;
	/**
	 * crtTime is kept as text, so ordering posts by it depends on its string form rather than on a
	 * parsed date.
	 */
	private String crtTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
}
