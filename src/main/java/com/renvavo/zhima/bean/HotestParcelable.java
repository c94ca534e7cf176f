/*
 * Serializable container for one home-page response: a list of Carousel entries and two separate
 * lists of Article items. Its accessors store and return the lists by reference with no null
 * handling, so any list can be null when the source left it out.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.List;

public class HotestParcelable implements Serializable {

	/**
	 * 首页（推荐）大家谈,热点新闻
	 */
	private static final long serialVersionUID = -7602649359120763537L;
	private List<Carousel> recom; // 跑马灯
	private List<Article> art; // 大家谈
	private List<Article> flash; // 热点新闻

	public List<Carousel> getRecom() {
		return recom;
	}

	public void setRecom(List<Carousel> recom) {
		this.recom = recom;
	}

	public List<Article> getArt() {
		return art;
	}

	public void setArt(List<Article> art) {
		this.art = art;
	}

	public List<Article> getFlash() {
		return flash;
	}

	public void setFlash(List<Article> flash) {
		this.flash = flash;
	}

}
