/*
 * A serializable bean for one ticket offer, holding its ids, names and prices as plain fields with
 * unchecked getters and setters.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A ticket offer of an article (Article.tongCheng); orderUrl is its booking page.
 */
public class Ticket implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pid;
	private String policyName;
	/**
	 * price and tcPrice are text, not numbers, so any sum or comparison needs parsing by the
	 * caller. Pay uses the same names pid, policyName, ticketName, price and tcPrice for the
	 * policy it buys.
	 */
	private String price;
	private String tcPrice;
	private String ticketName;
	private String orderUrl;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTcPrice() {
		return tcPrice;
	}

	public void setTcPrice(String tcPrice) {
		this.tcPrice = tcPrice;
	}

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}
}
