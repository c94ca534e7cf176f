/*
 * Holds one trip record as plain fields with getter and setter pairs and no checks; each setter
 * stores its argument as given. Server fields sit beside local-draft fields, and trips holds the
 * days as Trip objects kept by reference.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A trip record: a travel note (conversation) and, through Strategy, a strategy. trips holds its
 * days; imagesArray its picture URLs. localId, downloaded and nouploaded describe a draft kept on
 * the device.
 */
public class Conversation implements Serializable {

	/**
	 * Fixed so drafts serialized earlier still read back after compatible field changes; changing
	 * a field's type breaks them.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0 rather than null, so a new instance reports id 0 until set; setId takes a Long
	 * and can still store null.
	 */
	private Long id = 0L;
	private String title;
	private String uid;
	private String avatar;
	private String nickname;
	private int levelInt;
	private String babyAgeHtml;
	private String crtTime;
	private String weiboTime;
	private int readCount;
	private int commentCount;
	private int top;
	private String aid;
	private String atitle;
	private String alogo;
	/**
	 * images and imagesArray are independent; setting one does not fill the other, so code that
	 * changes one must update the other itself.
	 */
	private String images;
	/**
	 * Protected, so subclasses can read and write the array directly; the getter returns the array
	 * itself, and writes into it change this object.
	 */
	protected String[] imagesArray;
	private List<Trip> trips;
	/**
	 * Also starts at 0; setLocalId takes a primitive long, so unlike setId it can never store
	 * null.
	 */
	private Long localId = 0L;
	/**
	 * Both booleans default to false, so a fresh record counts as neither downloaded nor
	 * nouploaded until set.
	 */
	private boolean downloaded;
	private boolean nouploaded;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public int getLevelInt() {
		return levelInt;
	}

	public void setLevelInt(int levelInt) {
		this.levelInt = levelInt;
	}

	public String getBabyAgeHtml() {
		return babyAgeHtml;
	}

	public void setBabyAgeHtml(String babyAgeHtml) {
		this.babyAgeHtml = babyAgeHtml;
	}

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}

	public String getWeiboTime() {
		return weiboTime;
	}

	public void setWeiboTime(String weiboTime) {
		this.weiboTime = weiboTime;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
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

	public String getAlogo() {
		return alogo;
	}

	public void setAlogo(String alogo) {
		this.alogo = alogo;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String[] getImagesArray() {
		return imagesArray;
	}

	public void setImagesArray(String[] imagesArray) {
		this.imagesArray = imagesArray;
	}

	public List<Trip> getTrips() {
		return trips;
	}

	public void setTrips(List<Trip> trips) {
		this.trips = trips;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isNouploaded() {
		return nouploaded;
	}

	public void setNouploaded(boolean nouploaded) {
		this.nouploaded = nouploaded;
	}
}
