package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A banner entry. catId says what a tap opens: 0 article or place, 1 topic list at url, 2 web
 * page, 3 grab-ticket list at url, 4 talk whose tid is aid.
 */
public class Carousel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String aid;
	private String title;
	private String topLogo;
	private String url;
	private String catFlag;
	private String shareContent;
	private int catId;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopLogo() {
		return topLogo;
	}

	public void setTopLogo(String topLogo) {
		this.topLogo = topLogo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCatFlag() {
		return catFlag;
	}

	public void setCatFlag(String catFlag) {
		this.catFlag = catFlag;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}
}
