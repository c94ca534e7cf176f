/*
 * A serializable bean for one consultation question, read and written only through plain getters
 * and setters that check nothing.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A consultation question; answer holds the replies, each a Question with nick and title.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;
	private int qid;
	private String nick;
	private String avatar;
	private int level;
	private String crtTime;
	private String title;
	/**
	 * answer stays null, not empty, until set, and setAnswer keeps the caller's list itself, so
	 * later changes to that list show here. Because a reply is the same class, it can carry its
	 * own answer list, and serializing a Question writes every nested reply too.
	 */
	private List<Question> answer;

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Question> getAnswer() {
		return answer;
	}

	public void setAnswer(List<Question> answer) {
		this.answer = answer;
	}
}
