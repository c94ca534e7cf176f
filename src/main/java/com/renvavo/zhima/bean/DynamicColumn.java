/*
 * Holds a title, target url and logo for one row, with plain getters and setters that store each
 * value as given.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * An extra row of the personal page that opens url.
 */
public class DynamicColumn implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private String logo;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
