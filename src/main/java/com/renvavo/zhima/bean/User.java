/*
 * Carries one user account, either the signed-in user or a user shown on screen, as a serializable
 * bean read and written field by field with no checks or derived values. AlipayUtil reads rid and
 * userId from the user that TokenUtils.getUser returns and sends them as the rid and uid
 * parameters of every payment request, so those two fields must be filled before any order call is
 * built.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * The signed-in (or shown) user. rid is the session token; password holds the MD5 of the typed
 * password. followed and isFollowed are "yes" or "no". logout marks a local account that has
 * signed out.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * userId, not uid, is the value AlipayUtil sends under the key uid, so the two fields cannot
	 * stand in for each other in those requests.
	 */
	private String userId;
	private String uid;
	/**
	 * rid goes into every payment request, and nothing in this bean checks it before it is sent.
	 */
	private String rid;
	private String loginName;
	private String password;
	private String phoneNum;
	private String socialUid;
	private String socialPlatform;
	private String socialAccessToken;
	private String nickname;
	private String avatar;
	/**
	 * babySex is an int, so an unset value reads 0, as do level, fans, follows and fansCount.
	 */
	private int babySex;
	private String babyBirthday;
	private String babyAge;
	private String city;
	private String signature;
	private int level;
	private String talentIntro;
	/**
	 * fans, follows and fansCount are separate counters; no setter updates another, so keeping
	 * them in step is up to the caller.
	 */
	private int fans;
	private int follows;
	private int fansCount;
	/**
	 * Being strings, followed and isFollowed are tested with equals against their text values, and
	 * an unset one is null, which matches neither value.
	 */
	private String followed;
	private String isFollowed;
	/**
	 * km is text, not a number; nothing here parses or computes it.
	 */
	private String km;
	private String images;
	private String smallImages;
	/**
	 * lat and lng are boxed Float, so they stay null until set, and unboxing a null one into a
	 * float throws NullPointerException.
	 */
	private Float lat;
	private Float lng;
	private String recomUser;
	private String vcode;
	/**
	 * logout defaults to false, so a freshly built User is not marked as signed out until
	 * setLogout(true) is called.
	 */
	private boolean logout;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSocialUid() {
		return socialUid;
	}

	public void setSocialUid(String socialUid) {
		this.socialUid = socialUid;
	}

	public String getSocialPlatform() {
		return socialPlatform;
	}

	public void setSocialPlatform(String socialPlatform) {
		this.socialPlatform = socialPlatform;
	}

	public String getSocialAccessToken() {
		return socialAccessToken;
	}

	public void setSocialAccessToken(String socialAccessToken) {
		this.socialAccessToken = socialAccessToken;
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

	public int getBabySex() {
		return babySex;
	}

	public void setBabySex(int babySex) {
		this.babySex = babySex;
	}

	public String getBabyBirthday() {
		return babyBirthday;
	}

	public void setBabyBirthday(String babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public String getBabyAge() {
		return babyAge;
	}

	public void setBabyAge(String babyAge) {
		this.babyAge = babyAge;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTalentIntro() {
		return talentIntro;
	}

	public void setTalentIntro(String talentIntro) {
		this.talentIntro = talentIntro;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getFollows() {
		return follows;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getSmallImages() {
		return smallImages;
	}

	public void setSmallImages(String smallImages) {
		this.smallImages = smallImages;
	}

	public Float getLat() {
		return lat;
	}

	public void setLat(Float lat) {
		this.lat = lat;
	}

	public Float getLng() {
		return lng;
	}

	public void setLng(Float lng) {
		this.lng = lng;
	}

	public String getRecomUser() {
		return recomUser;
	}

	public void setRecomUser(String recomUser) {
		this.recomUser = recomUser;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}
}
