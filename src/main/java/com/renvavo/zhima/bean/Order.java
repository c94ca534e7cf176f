/*
 * Holds one order as plain fields with getter and setter pairs and no checks; each setter stores
 * its argument as given. Money values are strings while counts are ints, and the two map lists are
 * kept by reference, not copied.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * An order. status is a numeric string (1 paid and refundable, 2 unpaid); pwdArray holds one
 * {password, statusDesc} map per consume code; attrs holds {key, value} rows for the detail list.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;
	private String oid;
	private String aid;
	private String title;
	private String orderTitle;
	private String logo;
	private String password;
	private String statusDesc;
	/**
	 * A string, so compare with "1".equals(status) rather than ==; a null status then simply
	 * matches nothing.
	 */
	private String status;
	private String isLocation;
	private String bookUrl;
	/**
	 * num and refundNum are primitive ints that read as 0 when unset; nothing here checks
	 * refundNum against num.
	 */
	private int num;
	/**
	 * Each row is read by key, so a row {key=Date, value=Today} gives one detail line from
	 * get("key") and get("value").
	 */
	private List<HashMap<String, String>> attrs;
	/**
	 * For two codes the list holds two maps; get("password") or get("statusDesc") returns null
	 * when that key is absent.
	 */
	private List<HashMap<String, String>> pwdArray;
	/**
	 * Kept as text, so arithmetic on totalFee or price needs parsing, which throws on a
	 * non-numeric value.
	 */
	private String totalFee;
	private String price;
	private int refundNum;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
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

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsLocation() {
		return isLocation;
	}

	public void setIsLocation(String isLocation) {
		this.isLocation = isLocation;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<HashMap<String, String>> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<HashMap<String, String>> attrs) {
		this.attrs = attrs;
	}

	public List<HashMap<String, String>> getPwdArray() {
		return pwdArray;
	}

	public void setPwdArray(List<HashMap<String, String>> pwdArray) {
		this.pwdArray = pwdArray;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getRefundNum() {
		return refundNum;
	}

	public void setRefundNum(int refundNum) {
		this.refundNum = refundNum;
	}
}
