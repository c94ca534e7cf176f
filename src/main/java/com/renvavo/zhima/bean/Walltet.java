/*
 * A serializable bean for one wallet entry with its creation time, amount, status and expiry, all
 * kept as text.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A wallet (red packet) entry; an empty status means it is still valid until expireTime.
 */
public class Walltet implements Serializable {

	private static final long serialVersionUID = 1L;
	private String crtTime;
	private String price;
	/**
	 * An unset status is null rather than "", and TextUtils.isEmpty treats both as empty.
	 */
	private String status;
	private String expireTime;

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
}
