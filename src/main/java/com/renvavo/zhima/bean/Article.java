/*
 * Holds one content item as a serializable bean: ids, text and HTML bodies, images, counters,
 * location, prices, purchase data and nested lists of sections, ticket entries, related items and
 * payments. Most members are plain accessors. Several getters replace null or empty values with
 * defaults, and some of them write that default back into the field. Passing a string to setAttr,
 * or an array to setAttrs, runs resolveAttrs, which parses labelled entries into address, time,
 * type, nowPrice, orgPrice, discount and phone. Because of this, whichever of these setters runs
 * last decides those values. getSmallPics and the date helper derive new values from stored
 * strings without changing them.
 */
package com.renvavo.zhima.bean;

import android.text.TextUtils;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.common.CollectionUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Article implements Serializable{
	 /**
	  * Deserializing a stream written with a different serialVersionUID fails with
	  * InvalidClassException, so changing this value makes previously serialized instances
	  * unreadable.
	  */
	 private static final long serialVersionUID = -5398107340818879045L;
	 private String aid; // 内容id
	 private String atype; // 类型
	 private String uid; // 发布者id
	 private String title; // 文章标题
	 private String logo;
	 private String topLogo;
	 private String bigLogo;
	 private int commentCount; // 评论数量
	 private String commentName; //话题名称
	 private int commentType; // 评论类型
	 private String source;// 来源
	 private String content;
	 private String htmlContent; // 多媒体内容
	 private String cacheTime; // 缓存时间
	 private int isfree; //0,1
	 private int nomore; //0,1
	 private int needLogin; //0false,1true
	 /**
	  * Nullable; getLevel reports null as 0 but leaves the field null.
	  */
	 private Integer level;
	 private int saleCount;
	 
	 /**
	  * getCatFlag turns null or empty into "act" and stores it, so after the first read the field
	  * is never empty.
	  */
	 private String catFlag;
	 
	 
	 
	

	private int favorCount; // 喜欢数量
	 private int unFavorCount; // 不喜欢数量
	 /**
	  * Kept as a String, unlike the int counters around it, so it is passed through exactly as
	  * received.
	  */
	 private String inviteCount; // 邀请数量
	 private int readCount; //阅读数量
	 
	 private int expired; // 是否过期  0不过期，1过期
	 private int favor; // 是否顶过
	 private int collect; // 是否收藏了
	 
	 
	 private int aidType;
	 private int unfavor;
	 private String avatar; // 头像
	 private int catId;
	
	private String ctype;

	 private String url; // 链接地址
	 
	 private List<Detail> detail;
	 private List<String> pics; //多张图片
	 
	 private String category;
	 
	 private String identifyCode; //活动开放的验证码
	 
	 private String status;
	 private String serverTime;
	 private List<QiangPiao> qiangpiao;
	 
	 private String peopleNum;	//团购的订购人数
	 private String ticketCount;
	 
	 /**
	  * Only setAttrs stores into this field. setAttr splits its input into a local array, so after
	  * setAttr this field keeps its previous value.
	  */
	 private String[]attrs;

	 private List<Ticket> tongCheng;
	private List<Article> rel;
	 
	private List<rank> ranks;
	private List<Tuan> tuan;
	private List<Pay> pay;
	private int canBuy;
	private String buyName;
	/**
	 * Nullable until getPreOrder is first called; that call replaces null with 0.
	 */
	private Integer preOrder;

	private String watermark;



	public Integer getPreOrder() {
		// The assignment inside the return makes the getter mutate state: after one call a null
		// field holds 0, and that 0 is then serialized.
		return preOrder = (preOrder!=null)?preOrder:0;
	}
	public void setPreOrder(Integer preOrder) {
		this.preOrder = preOrder;
	}
	public int getSaleCount() {
		return saleCount;
	}
	public void setSaleCount(int saleCount) {
		this.saleCount = saleCount;
	}
	public BuyPrice getBuyPrice() {
		return buyPrice;
	}
	public void setBuyPrice(BuyPrice buyPrice) {
		this.buyPrice = buyPrice;
	}

	/**
	 * Declared after its accessors but serialized the same way as every other field; it is
	 * independent of the nowPrice and orgPrice that resolveAttrs fills.
	 */
	private BuyPrice buyPrice;
	private String locId;
	private String locName;
	
	/**
	 * getLat and getLng report null as 0, and setLat and setLng ignore 0. The field therefore
	 * stays null until a non-zero coordinate arrives, while readers always receive a number.
	 */
	private Double lat;
	private Double lng;
	
	private String attr;
	
	private Float rating;
	private String crtTime;
	private int shareCount;
	private String score;// 分数
	 private String address;//地址
	 private String time;//时间
	 private String type;
	 private String nowPrice;//现价
	 private String orgPrice;//原价
	 private String discount;//折扣
	 private String phone;
	 
	/**
	 * Unlike lat and lng, getKm returns null when nothing has been set, so callers must handle
	 * null here.
	 */
	private Double km;
	 private String catLogo;
	 
	 private String notes;
	 private String trans;// 交通
	 
	 /**
	  * setRead and setIsRead both write this one flag; it starts false in every new instance.
	  */
	 private boolean isRead=false;
	
	public String getLocId() {
		return locId;
	}
	public void setLocId(String locId) {
		this.locId = locId;
	}
	public String getLocName() {
		return locName;
	}
	public void setLocName(String locName) {
		this.locName = locName;
	}
	 public String getCatLogo() {
		return catLogo;
	}
	public void setCatLogo(String catLogo) {
		this.catLogo = catLogo;
	}
	public int getAidType() {
		return aidType;
	}
	public void setAidType(int aidType) {
		this.aidType = aidType;
	}
	/**
	 * 票务超市分类id
	 */
	public int getCatId() {
		return catId;
	}
	public void setCatId(int catId) {
		this.catId = catId;
	}
	/**
	 * 为空时默认返回act(活动)
	 */
	public String getCatFlag() {
		// Writing the default back means a later serialization carries "act" instead of the empty
		// value that was set.
		catFlag= TextUtils.isEmpty(catFlag)?"act":catFlag;
		return catFlag;
	}
	public void setCatFlag(String catFlag) {
		this.catFlag = catFlag;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
	
	
	public List<Detail> getDetail() {
		return detail;
	}
	public void setDetail(List<Detail> detail) {
		this.detail = detail;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	/**
	 * Returns epoch milliseconds, or 0 when serverTime is null or empty or when parsing throws.
	 * Any exception is caught, including a NullPointerException from a null format when serverTime
	 * is present, so 0 does not tell the caller why parsing failed.
	 */
	public long getFormatedServerTime(SimpleDateFormat dateformat) {
		long result =0l;
		try {
			if ( !TextUtils.isEmpty(serverTime)){
				result = dateformat.parse(serverTime).getTime();
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;
	}

	
	public List<QiangPiao> getQiangpiao() {
		return qiangpiao;
	}
	public void setQiangpiao(List<QiangPiao> qiangpiao) {
		this.qiangpiao = qiangpiao;
	}
	
	/**
	 * 推荐
	 */
	public List<Article> getRel() {
		return rel;
	}
	public int getNomore() {
		return nomore;
	}
	public void setNomore(int nomore) {
		this.nomore = nomore;
	}
	public void setRel(List<Article> rel) {
		this.rel = rel;
	}
	public int getNeedLogin() {
		return needLogin;
	}
	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}
	public List<Ticket> getTongCheng() {
		return tongCheng;
	}
	public void setTongCheng(List<Ticket> tongCheng) {
		this.tongCheng = tongCheng;
	}
	public List<Tuan> getTuan() {
		return tuan;
	}
	
	public String getIdentifyCode() {
		return identifyCode;
	}
	public void setIdentifyCode(String identifyCode) {
		this.identifyCode = identifyCode;
	}
	
	
	
	
	public String getPeopleNum() {
		return peopleNum;
	}
	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}
	
	
	
	
	public String getTicketCount() {
		return ticketCount;
	}
	public void setTicketCount(String ticketCount) {
		this.ticketCount = ticketCount;
	}
	public void setTuan(List<Tuan> tuan) {
		this.tuan = tuan;
	}
	public List<Pay> getPay() {
		return pay;
	}
	public void setPay(List<Pay> pay) {
		this.pay = pay;
	}
	/**
	 * 邀请参与的次数
	 */
	public String getInviteCount() {
		return inviteCount;
	}
	public void setInviteCount(String inviteCount) {
		this.inviteCount = inviteCount;
	}
	
	
	
	
	public String getCtype() {
		return ctype;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	public Float getRating() {
		return rating;
	}
	public void setRating(Float rating) {
		this.rating = rating;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCategory() {
		return category;
	}
	
	
	
	
	public String getBigLogo() {
		return bigLogo;
	}
	public void setBigLogo(String bigLogo) {
		this.bigLogo = bigLogo;
	}
	public String getTopLogo() {
		return topLogo;
	}
	public void setTopLogo(String topLogo) {
		this.topLogo = topLogo;
	}
	public Double getKm() {
		return km;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setKm(Double km) {
		// The comparison unboxes km: a null argument throws NullPointerException, and 0.0 is
		// silently ignored, so an earlier non-zero distance is kept.
		if (km != 0)
			this.km = km;
	}
	public int getCanBuy() {
		return canBuy;
	}
	public void setCanBuy(int canBuy) {
		this.canBuy = canBuy;
	}
	public String getBuyName() {
		return buyName;
	}
	public void setBuyName(String buyName) {
		this.buyName = buyName;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public Double getLat() {
		// The int literal 0 is widened and boxed, so a null field is returned as Double 0.0.
		return lat == null ? 0 : lat;
	}
	public void setLat(Double lat) {
		// As in setKm, a 0 argument leaves the previous value in place and a null argument throws
		// NullPointerException on unboxing.
		if (lat != 0)
			this.lat = lat;
	}
	public Double getLng() {
		return lng == null ? 0 : lng;
	}
	public void setLng(Double lng) {
		if (lng != 0)
			this.lng = lng;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public void setRead(boolean b){
		isRead=b;
	}
	public boolean getIsRead(){
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
	/**
	 * Static accessor for the serialization id; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
	public String getLogo() {
		return logo;
	}
	public String getPhone() {
		// A null phone is read as "", so getPhoneList and getFirstPhone never split null.
		return phone==null?"":phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Returns the text before the first comma, for example "123,456" gives "123". An empty phone
	 * gives "" because "".split(",") returns [""]. A phone made only of commas splits to an empty
	 * array, and indexing that array throws ArrayIndexOutOfBoundsException.
	 */
	public String getFirstPhone() {
		return getPhoneList()[0];
	}
	public String[] getPhoneList() {
		return getPhone().split(",");
	}
	public int getUnfavor() {
		return unfavor;
	}
	public void setUnfavor(int unfavor) {
		this.unfavor = unfavor;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getAtype() {
		return atype;
	}
	public void setAtype(String atype) {
		this.atype = atype;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public String getCommentName() {
		return commentName;
	}
	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}
	public int getCommentType() {
		return commentType;
	}
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHtmlContent() {
		return htmlContent;
	}
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}
	public int getIsfree() {
		return isfree;
	}
	public void setIsfree(int isfree) {
		this.isfree = isfree;
	}
	public int getFavorCount() {
		return favorCount;
	}
	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}
	public int getUnFavorCount() {
		return unFavorCount;
	}
	public void setUnFavorCount(int unFavorCount) {
		this.unFavorCount = unFavorCount;
	}
	public int getFavor() {
		return favor;
	}
	public void setFavor(int favor) {
		this.favor = favor;
	}
	public int getCollect() {
		return collect;
	}
	public void setCollect(int collect) {
		this.collect = collect;
	}
	public List<String> getPics() {
		return pics;
	}
	public void setPics(List<String> pics) {
		this.pics = pics;
	}
	
	/**
	 * Returns null when pics is null, otherwise a new list of the same size. Each entry rewritten
	 * from a full-size path to a thumbnail path and prefixed with Constants.IMG_ROOT; pics itself
	 * is not changed.
	 */
	public List<String> getSmallPics() {
		List<String> urls=null;
		if(pics != null){
			urls=new ArrayList<String>();
			for (String url : pics) {
				// Every match is rewritten, for example "full/12/a.jpg" becomes
				// "thumbs/12/small/a.jpg". An entry without "full/<digits>/" is only prefixed, and
				// a null entry throws NullPointerException.
				url = url.replaceAll("full/(\\d+)/", "thumbs/$1/small/");
				url = Constants.IMG_ROOT + url;
				urls.add(url);
			}
		}
		return urls;
	}
	public String getNowPrice() {
		return nowPrice;
	}
	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}
	public String getOrgPrice() {
		return orgPrice;
	}
	public void setOrgPrice(String orgPrice) {
		this.orgPrice = orgPrice;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public int getExpired() {
		return expired;
	}
	public void setExpired(int expired) {
		this.expired = expired;
	}
	
	
	public String getAttr() {
		return attr;
	}
	public void setAttr(String attr) {
		// The raw string is kept for getAttr, and the parsed values overwrite any address, time,
		// type, prices, discount or phone that were set earlier.
		this.attr = attr;
		String[] attrs=null;
		// Entries are separated by "#". A null or empty attr passes null to resolveAttrs instead
		// of splitting.
		if (!TextUtils.isEmpty(attr)) {
			attrs = attr.split("#");
		}
		resolveAttrs(attrs);
	}
	public String[] getAttrs() {
		return attrs;
	}
	public void setAttrs(String[] attrs) {
		this.attrs = attrs;
		resolveAttrs(attrs);
	}
	
	/**
	 * For each non-null entry, only the first label found by contains is used, and the entry is
	 * cut at a fixed offset. Two-character labels skip 3 characters and four-character labels skip
	 * 5. For example, an entry made of a two-character label, one separator character and "XX"
	 * yields "XX". A label can appear anywhere in the entry, not just at the start. Later entries
	 * overwrite earlier ones for the same field. An entry shorter than its offset throws
	 * StringIndexOutOfBoundsException.
	 */
	public void resolveAttrs(String[] attrs){
		if (CollectionUtils.isNonempty(attrs)) {
			for (String data : attrs) {
				if (data != null) {
					if ( data.contains("地点")) {
						address = data.substring(3);
					} else if(data.contains("地址")){
						address = data.substring(3);
					
					} else if (data.contains("开放时间")) {
						time = data.substring(5);
					} else if (data.contains("演出时间")) {
						time = data.substring(5);
					} else if (data.contains("时间")) {
						time = data.substring(3);
					} else if (data.contains("类别")) {
						type = data.substring(3);
					} else if (data.contains("门票价格")) {
						nowPrice = data.substring(5);
					} else if (data.contains("价格")) {
						nowPrice = data.substring(3);
					} else if (data.contains("原价")) {
						orgPrice = data.substring(3);
					} else if (data.contains("折扣")) {
						discount = data.substring(3);
					} else if (data.contains("电话")) {
						// The phone label cuts at offset 5, not 3 like the other two-character
						// labels, so two more characters are dropped from phone entries.
						phone = data.substring(5);
					}
				}
			}
		}
		
	}
	public String getTime() {
		// Null is reported as "" so views can display it directly; the field itself stays null.
		return time==null?"":time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
	public String getAddress() {
		return address==null?"":address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setTrans(String trans) {
		this.trans=trans;
	}
	public String getTrans() {
		return trans;
	}
	public void setNotes(String notes) {
		this.notes=notes;
	}
	public String getNotes() {
		return notes;
	}
	
	
	public String getCacheTime() {
		return cacheTime;
	}
	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public List<rank> getRanks() {
		return ranks;
	}

	public void setRanks(List<rank> ranks) {
		this.ranks = ranks;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}
	
	public Integer getLevel() {
		// Null becomes 0 only in the return value, unlike getPreOrder, which stores its default.
		return level == null ? 0 : level.intValue();
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
}
