/*
 * Serializable record with an id, title, season, ages, content, logo, poem text, image URL and a
 * list of related Article items. Every accessor stores or returns the field exactly as given:
 * strings are not trimmed or defaulted, and the list is shared by reference. Null values pass
 * straight through to callers, so callers must handle any missing field themselves.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.List;

public class Thing implements Serializable {

	/**
	 * Deserializing data written under a different serialVersionUID fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 20150205141522L;
	private String tid;
	private String title;
	private String season;
	private String ages;
	private String content;
	private String logo;
	private String poemContent;
	private String imageUrl;// 剧照
	/**
	 * Nullable and shared by reference with whatever list setRels received, so changing that list
	 * also changes this Thing.
	 */
	private List<Article> rels;

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getAges() {
		return ages;
	}

	public void setAges(String ages) {
		this.ages = ages;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPoemContent() {
		return poemContent;
	}

	public void setPoemContent(String poemContent) {
		this.poemContent = poemContent;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	public List<Article> getRels() {
		return rels;
	}

	public void setRels(List<Article> rels) {
		this.rels = rels;
	}

}
