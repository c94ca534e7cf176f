/*
 * Serializable row model for the list built with MineAdapter. It holds a title, two counters, a
 * balance, a logo and a URL. getResId picks an icon by matching the title against the adapter's
 * NAMES array.
 */
package com.renvavo.zhima.bean;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.adapter.MineAdapter;

import java.io.Serializable;

public class Mine implements Serializable {
	private static final long serialVersionUID = -4408927632077445521L;
	private String logo;
	private String title;
	private int showNumber;
	private int scoreNumber;
	private double balance;
	private String url;
	/**
	 * Shares the adapter's array reference when the class is initialized. getResId reads indexes 0
	 * to 3, so the array needs at least four entries whenever a title matches none of the first
	 * three.
	 */
	private static final String[] NAMES=MineAdapter.NAMES;
	
	public Mine(String title, int showNumber, int scoreNumber) {
		super();
		this.title = title;
		this.showNumber = showNumber;
		this.scoreNumber = scoreNumber;
	}
	/**
	 * The Double parameter is unboxed into the double field, so passing null throws
	 * NullPointerException.
	 */
	public Mine(String title, int showNumber, int scoreNumber,Double balance) {
		super();
		this.title = title;
		this.showNumber = showNumber;
		this.scoreNumber = scoreNumber;
		this.balance=balance;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getResId() {
		// Titles equal to NAMES[0] to NAMES[3] get their own icons, and any other title gets the
		// invite icon. A null title throws NullPointerException because equals is called on it.
		return title.equals(NAMES[0])?R.drawable.icon_my_topic: title.equals(NAMES[1])?R.drawable.icon_my_guide:
			title.equals(NAMES[2])?R.drawable.icon_my_yue:title.equals(NAMES[3])?R.drawable.icon_my_record:R.drawable.icon_my_invite;
	}
	public int getShowNumber() {
		return showNumber;
	}
	public void setShowNumber(int showNumber) {
		this.showNumber = showNumber;
	}
	public int getScoreNumber() {
		return scoreNumber;
	}
	public void setScoreNumber(int scoreNumber) {
		this.scoreNumber = scoreNumber;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	
	

}
