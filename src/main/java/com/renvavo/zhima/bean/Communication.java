/*
 * Holds a talk or reply as plain getter and setter pairs with no checks; each setter stores its
 * argument as given. The nested communication field lets a reply point at another Communication,
 * which can itself carry one, so code walking that chain must stop at null.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A talk or a reply to one. image and smallImage are comma lists of big and small pictures; the
 * yes/no flags are "yes" or "no". A reply may carry the talk it answers in communication.
 */
public class Communication implements Serializable {

	/**
	 * Fixed so serialized instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * tid and cid are primitive ints, so an unset id reads as 0 rather than null.
	 */
	private int tid;
	private int cid;
	private String uid;
	private String title;
	private String content;
	/**
	 * Public fields, so code can read or replace them without the accessors; nothing here pairs
	 * smallImage entries with image entries by position.
	 */
	public String image;
	public String smallImage;
	private String avatar;
	private String nickname;
	private int level;
	private String babyAge;
	private int babySex;
	/**
	 * timeStr is a display string stored as given; no parsing or formatting happens here.
	 */
	private String timeStr;
	private int viewCount;
	private int commentCount;
	private int favorCount;
	/**
	 * These flags are strings, so test them with equals("yes") rather than ==, and handle a null
	 * flag before calling equals on it.
	 */
	private String isFavored;
	private String isFollowed;
	private String isCollected;
	/**
	 * isFavor is a separate int flag beside the string isFavored; neither setter updates the
	 * other, so the two can disagree.
	 */
	private int isFavor;
	private int status;
	private String aid;
	private String atitle;
	/**
	 * Null unless set; the object is stored by reference, so a Communication set here is shared
	 * with the caller, not copied.
	 */
	private Communication communication;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getBabyAge() {
		return babyAge;
	}

	public void setBabyAge(String babyAge) {
		this.babyAge = babyAge;
	}

	public int getBabySex() {
		return babySex;
	}

	public void setBabySex(int babySex) {
		this.babySex = babySex;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	public String getIsFavored() {
		return isFavored;
	}

	public void setIsFavored(String isFavored) {
		this.isFavored = isFavored;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAtitle() {
		return atitle;
	}

	public void setAtitle(String atitle) {
		this.atitle = atitle;
	}

	public Communication getCommunication() {
		return communication;
	}

	public void setCommunication(Communication communication) {
		this.communication = communication;
	}
}
