/*
 * A serializable bean for one voucher, holding its id, title, value, text, expiry and spend floor.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A voucher: worth price, usable from a spend of lowest until expireTime.
 */
public class Vouchers implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * vid has the same int type as the vid argument of AlipayUtil.getPayPreRequest, where 0 means
	 * no voucher.
	 */
	private int vid;
	private String title;
	/**
	 * price and lowest are strings, so comparing a spend with lowest needs both parsed first.
	 */
	private String price;
	private String content;
	private String expireTime;
	private String lowest;

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getLowest() {
		return lowest;
	}

	public void setLowest(String lowest) {
		this.lowest = lowest;
	}
}
