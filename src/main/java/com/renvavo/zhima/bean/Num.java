package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * Notice and order counters of the personal page (items of the notice-count reply), and the wallet
 * balance.
 */
public class Num implements Serializable {

	private static final long serialVersionUID = 1L;
	private int notice;
	private int news;
	private int system;
	private int my;
	private int totalorder;
	private int nopay;
	private int nouse;
	private int payed;
	private int refund;
	private int follows;
	private int fans;
	private double balance;

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public int getNews() {
		return news;
	}

	public void setNews(int news) {
		this.news = news;
	}

	public int getSystem() {
		return system;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	public int getMy() {
		return my;
	}

	public void setMy(int my) {
		this.my = my;
	}

	public int getTotalorder() {
		return totalorder;
	}

	public void setTotalorder(int totalorder) {
		this.totalorder = totalorder;
	}

	public int getNopay() {
		return nopay;
	}

	public void setNopay(int nopay) {
		this.nopay = nopay;
	}

	public int getNouse() {
		return nouse;
	}

	public void setNouse(int nouse) {
		this.nouse = nouse;
	}

	public int getPayed() {
		return payed;
	}

	public void setPayed(int payed) {
		this.payed = payed;
	}

	public int getRefund() {
		return refund;
	}

	public void setRefund(int refund) {
		this.refund = refund;
	}

	public int getFollows() {
		return follows;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * Adds the counters of a newer reply (counted since the last fetch) to these stored ones.
	 * follows, fans and balance are not stored counters and are left as they are.
	 */
	public void updateNums(Num num) {
		if (num == null) {
			return;
		}
		notice += num.getNotice();
		news += num.getNews();
		system += num.getSystem();
		my += num.getMy();
		totalorder += num.getTotalorder();
		nopay += num.getNopay();
		nouse += num.getNouse();
		payed += num.getPayed();
		refund += num.getRefund();
	}
}
