/*
 * Serializable pair of price strings, original and current, which Article exposes through
 * getBuyPrice and setBuyPrice; the strings are stored as given and never parsed.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

public class BuyPrice implements Serializable{

	private static final long serialVersionUID = -2014112717081887945L;

	 private String oriPrice; // 原价

	 private String nowPrice; // 现价 
	 
	public String getOriPrice() {
		return oriPrice;
	}
	public void setOriPrice(String oriPrice) {
		this.oriPrice = oriPrice;
	}
	public String getNowPrice() {
		return nowPrice;
	}
	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}
	
	
}
