/*
 * Holds one place as plain fields with getter and setter pairs and no checks; each setter stores
 * its argument as given, and the list fields keep the caller's list by reference.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A place (nearby spot) with its detail and related articles.
 */
public class Place implements Serializable {

	private static final long serialVersionUID = 1L;
	private int readCount;
	private String aid;
	private String title;
	private String address;
	/**
	 * lat and lng are primitive doubles, so an unset position reads as 0.0, 0.0 rather than null.
	 */
	private double lat;
	private double lng;
	/**
	 * Boxed Double, so it can be null when no distance is known; unboxing getKm() to a double then
	 * throws NullPointerException.
	 */
	private Double km;
	private String logo;
	private String bigLogo;
	/**
	 * Null unless set; code iterating pics or rel must check for null first.
	 */
	private List<String> pics;
	private String phone;
	private String content;
	/**
	 * cacheTime is a string stored as given; nothing here parses or compares it.
	 */
	private String cacheTime;
	/**
	 * An int flag that reads as 0 when unset.
	 */
	private int collect;
	private List<Article> rel;

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Double getKm() {
		return km;
	}

	public void setKm(Double km) {
		this.km = km;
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

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public List<Article> getRel() {
		return rel;
	}

	public void setRel(List<Article> rel) {
		this.rel = rel;
	}
}
