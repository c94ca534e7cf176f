/*
 * Carries one comment as plain fields with getter and setter pairs and no checks; each setter
 * stores its argument as given, and image and smallImage are also public, so they can be written
 * directly as well as through their setters.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A comment: on an activity (owner*, crtTimeStr, answer) or on a trip (uid, nickname, crtTime,
 * updTime, tid). image and smallImage are comma lists of big and small pictures.
 */
public class Comment implements Serializable {

	/**
	 * Fixed so serialized instances still read back after compatible changes; changing a field's
	 * type breaks reading older data.
	 */
	private static final long serialVersionUID = 1L;
	private String cid;
	private String aid;
	/**
	 * Boxed Long, so it stays null until set; unboxing getTid() to a long on such a comment throws
	 * NullPointerException.
	 */
	private Long tid;
	private String uid;
	private String title;
	private String content;
	private String ownerNick;
	private String ownerAvatar;
	private String ownerUid;
	/**
	 * crtTimeStr and crtTime are separate strings; nothing here derives one from the other, so
	 * each must be set from its own source.
	 */
	private String crtTimeStr;
	private String crtTime;
	private String updTime;
	private String nickname;
	private String avatar;
	private String babyAge;
	/**
	 * Primitive ints default to 0 when the source has no value, so 0 here cannot be told apart
	 * from a missing field.
	 */
	private int babySex;
	private int level;
	private int favorCount;
	/**
	 * isFavor is an int flag, independent of favorCount; setting one does not update the other.
	 */
	private int isFavor;
	private String answer;
	/**
	 * Public as well as exposed by getImage and setImage, so direct writes skip the setters; split
	 * on commas to get single pictures, e.g. "a.jpg,b.jpg" gives two entries.
	 */
	public String image;
	public String smallImage;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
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

	public String getOwnerNick() {
		return ownerNick;
	}

	public void setOwnerNick(String ownerNick) {
		this.ownerNick = ownerNick;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public String getOwnerUid() {
		return ownerUid;
	}

	public void setOwnerUid(String ownerUid) {
		this.ownerUid = ownerUid;
	}

	public String getCrtTimeStr() {
		return crtTimeStr;
	}

	public void setCrtTimeStr(String crtTimeStr) {
		this.crtTimeStr = crtTimeStr;
	}

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}

	public String getUpdTime() {
		return updTime;
	}

	public void setUpdTime(String updTime) {
		this.updTime = updTime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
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
}
