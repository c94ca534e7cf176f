/*
 * Serializable container for a recommendation response holding two Article lists and two Zhuan
 * lists. getArt and getZhuan never return null, while getRecom and getZhuans may.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Recommend implements Serializable{
	/**
	 * 推荐
	 */
	private static final long serialVersionUID = -1686448853511268095L;
	private List<Article> recom;
	private List<Article> art;
	private List<Zhuan> zhuan;
	private List<Zhuan> zhuans;
	public List<Article> getRecom() {
		return recom;
	}
	public void setRecom(List<Article> recom) {
		this.recom = recom;
	}
	public List<Article> getArt() {
		// When art is null, each call returns a new empty list that is not stored, so anything
		// added to it is lost.
		return art==null?new ArrayList<Article>():art;
	}
	public void setArt(List<Article> art) {
		this.art = art;
	}
	public List<Zhuan> getZhuan() {
		return zhuan==null?new ArrayList<Zhuan>():zhuan;
	}
	public void setZhuan(List<Zhuan> zhuan) {
		this.zhuan = zhuan;
	}
	public List<Zhuan> getZhuans() {
		return zhuans;
	}
	public void setZhuans(List<Zhuan> zhuans) {
		this.zhuans = zhuans;
	}
	
	
}
