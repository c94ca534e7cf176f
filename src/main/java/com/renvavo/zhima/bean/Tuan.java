/*
 * A serializable bean for one group-buy offer with its title, price, discount and page url.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A group-buy offer of an article; url is its page.
 */
public class Tuan implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * price and discount are strings, so whatever format arrives is kept as is; nothing here
	 * parses or validates them.
	 */
	private String price;
	private String discount;
	private String url;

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

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
