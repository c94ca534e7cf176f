/*
 * Stores one record entry as strings with plain accessors; score is text, so adding scores up
 * needs parsing first, which fails on a non-numeric value.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * One entry of the gold (score) record.
 */
public class Gold implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String score;
	private String crtTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
}
