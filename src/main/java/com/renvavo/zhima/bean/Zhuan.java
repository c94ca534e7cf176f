/*
 * A serializable bean for one topic, holding its ids, titles, targets and images as plain fields
 * whose getters and setters check nothing.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A topic. url is an API path (relative to API_ROOT) that lists its articles; link, when set, is a
 * web page. flag 0 opens the article list, 1 the grab-ticket list.
 */
public class Zhuan implements Serializable {

	private static final long serialVersionUID = 1L;
	private String aid;
	private String title;
	/**
	 * A full request address is Constants.API_ROOT followed by url, the same way AlipayUtil joins
	 * API_ROOT with "order/create.do".
	 */
	private String url;
	private int nomore;
	/**
	 * flag is a plain int; the bean stores any value without checking that it is 0 or 1, and unset
	 * it reads 0.
	 */
	private int flag;
	/**
	 * link stays null until set, which is how a topic with no web page can be told apart.
	 */
	private String link;
	private String logo;
	private String bigLogo;
	private String content;
	private String source;
	private String cat;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNomore() {
		return nomore;
	}

	public void setNomore(int nomore) {
		this.nomore = nomore;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBigLogo() {
		return bigLogo;
	}

	public void setBigLogo(String bigLogo) {
		this.bigLogo = bigLogo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}
}
