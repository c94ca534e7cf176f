package com.renvavo.zhima.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.bean.Gold;
import com.renvavo.zhima.bean.Headline;
import com.renvavo.zhima.bean.HotestParcelable;
import com.renvavo.zhima.bean.Notice;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.Place;
import com.renvavo.zhima.bean.Question;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.bean.Thing;
import com.renvavo.zhima.bean.Update;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.bean.Vouchers;
import com.renvavo.zhima.bean.Walltet;
import com.renvavo.zhima.bean.WebConf;
import com.renvavo.zhima.bean.Yueban;
import com.renvavo.zhima.bean.Zhuan;

import java.util.ArrayList;
import java.util.List;

public class ParseUtils {
	
	
	/**
	 * Returns null for empty text, invalid JSON, or JSON that is not an object; the failed cast is
	 * caught too.
	 */
	public static JSONObject getJSONObj(String jsonStr) {
		JSONObject jsonObj = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		try {
			jsonObj = (JSONObject) JSON.parse(jsonStr);
		} catch (Exception ex) {

		}

		return jsonObj;
	}




	public static class ServerDataEntity<T> {
		/**
		 * Code stays "-1" until parseCodeMsg reads a non-empty code; only "0" counts as success.
		 */
		private String code = "-1";
		private String msg;
		private T entity;

		public ServerDataEntity() {
			super();
		}

		public boolean isOk() {
			return "0".equals(code);
		}

		public String getMsg() {
			return msg;
		}

		public T getEntity() {
			return entity;
		}

		public void setEntity(T entity) {
			this.entity = entity;
		}

		public JSONObject parseCodeMsg(String jsonStr) {
			JSONObject jsonObj = getJSONObj(jsonStr);
			if (jsonObj != null) {
				// getString renders a numeric code as text, so both 0 and "0" pass isOk.
				code = jsonObj.getString("code");
				if (TextUtils.isEmpty(code)) {
					code = "-1";
				}
				msg = jsonObj.getString("msg");
			}
			
			return jsonObj;
		}

	}
	
	
	public static ServerDataEntity<Update> parseUpdate(String jsonStr) { 
		ServerDataEntity<Update> sde = null;
		// Empty text gives null. Unparseable text gives an entity with code "-1" and no Update.
		if (TextUtils.isEmpty(jsonStr)) {
			return sde;
		}
		sde = new ServerDataEntity<Update>();
		Update update = null;
		JSONObject jsonObj = sde.parseCodeMsg(jsonStr);
		if (jsonObj != null) {
			JSONObject entityJSONObject = jsonObj.getJSONObject("data");
			if (entityJSONObject != null) {
				update = new Update();
				// Any JSONException drops the whole Update and leaves the entity null.
				try {
					
					update.mForceMsg = entityJSONObject.getString("forceMsg");
					update.mForceStatus = entityJSONObject
							.getString("forceStatus");
					update.mForceUpdateVersion = entityJSONObject
							.getString("forceUpdateVer");
					update.mLatestVersion = entityJSONObject
							.getString("latestVer");
					update.mType = entityJSONObject.getString("type");
					update.mUrl = entityJSONObject.getString("url");
					update.mVersionName = entityJSONObject
							.getString("verName");
				} catch (JSONException e) {
					update = null;
				}
			}

		}
		sde.setEntity(update);
		return sde;
	}

	
	
	
	
	/**
	 * Returns an empty list unless status is 1; "city" must be a JSON array of strings.
	 */
	public static List<String> parseCitys(String json){
		List<String> citys = new ArrayList<String>(0);
		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(json);
		} catch (Exception ex) {

		}

		if (resultObj != null) {
			Integer status = resultObj.getInteger("status");
			if (status != null && status == 1) {
				String artStr = resultObj.getString("city");
				if (!TextUtils.isEmpty(artStr)) {
					citys = com.alibaba.fastjson.JSON.parseArray(artStr, String.class);
				}
			}
		}

		return citys;		
	}
	
	
	/**
	 * Unlike parseCitys, this returns null rather than an empty list when nothing is parsed.
	 * Success here is code 0.
	 */
	public static List<WebConf> parseWebConfs(String json) {
		List<WebConf> catlist = null;
		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(json);
		} catch (Exception ex) {

		}

		if (resultObj != null) {
			Integer status = resultObj.getInteger("code");
			if(status != null && status==0){
				 String catStr = resultObj.getString("data");
				 if (!TextUtils.isEmpty(catStr)) {
					catlist = com.alibaba.fastjson.JSON.parseArray(catStr, WebConf.class);
				 }
			}
		}

		return catlist;
	}

	/*
	 * The parsers below read envelope-S replies: {"status":1,"reason":"..", <key>: ...}. Only
	 * status 1 counts as success.
	 */

	/**
	 * The reply object when the text is a JSON object whose "status" is 1, otherwise null.
	 */
	private static JSONObject getOkObj(String json) {
		JSONObject resultObj = getJSONObj(json);
		if (resultObj == null) {
			return null;
		}
		Integer status = resultObj.getInteger("status");
		if (status == null || status != 1) {
			return null;
		}
		return resultObj;
	}

	/**
	 * The array under key of a successful reply, as beans of clazz. Null when the reply failed or
	 * the array cannot be read; an empty list when the key is absent.
	 */
	private static <T> List<T> parseList(String json, String key, Class<T> clazz) {
		JSONObject resultObj = getOkObj(json);
		if (resultObj == null) {
			return null;
		}
		List<T> list = new ArrayList<T>(0);
		String listStr = resultObj.getString(key);
		if (!TextUtils.isEmpty(listStr)) {
			try {
				list = JSON.parseArray(listStr, clazz);
			} catch (Exception e) {
				AppException.json(e);
				return null;
			}
		}
		return list;
	}

	/**
	 * Like parseList, but a failed reply gives an empty list instead of null.
	 */
	private static <T> List<T> parseListOrEmpty(String json, String key, Class<T> clazz) {
		List<T> list = parseList(json, key, clazz);
		return list == null ? new ArrayList<T>(0) : list;
	}

	/**
	 * The object under key of a successful reply, as a bean of clazz; null when the reply failed,
	 * the key is absent or the object cannot be read.
	 */
	private static <T> T parseObject(String json, String key, Class<T> clazz) {
		JSONObject resultObj = getOkObj(json);
		if (resultObj == null) {
			return null;
		}
		String objStr = resultObj.getString(key);
		if (TextUtils.isEmpty(objStr)) {
			return null;
		}
		try {
			return JSON.parseObject(objStr, clazz);
		} catch (Exception e) {
			AppException.json(e);
			return null;
		}
	}

	/**
	 * Shows the server's reason when the reply carries a status other than 1 and a reason.
	 */
	private static void showFailReason(Context context, String json) {
		JSONObject resultObj = getJSONObj(json);
		if (context == null || resultObj == null) {
			return;
		}
		Integer status = resultObj.getInteger("status");
		String reason = resultObj.getString("reason");
		if (status != null && status != 1 && !TextUtils.isEmpty(reason)) {
			UIHelper.showToastShort(context, reason);
		}
	}

	/**
	 * Articles of a list reply under "art"; null when the reply failed.
	 */
	public static List<Article> parseArticles(String json) {
		return parseList(json, "art", Article.class);
	}

	/**
	 * Articles of a list reply under key ("art", "arts", "collects"); null when the reply failed,
	 * in which case the server's reason is shown.
	 */
	public static List<Article> parseArticles(Context context, String json, String key) {
		List<Article> articles = parseList(json, key, Article.class);
		if (articles == null) {
			showFailReason(context, json);
		}
		return articles;
	}

	/**
	 * The article of a detail reply under "art"; null when the reply failed.
	 */
	public static Article parseArticle(String json) {
		return parseObject(json, "art", Article.class);
	}

	/**
	 * The article of a detail reply that was asked for with the cacheTime of article. A reply
	 * with a new "art" gives that article, keeping the read mark of the old one; a successful
	 * reply without "art" (nothing changed since cacheTime) gives article itself. Null when the
	 * reply failed.
	 */
	public static Article parseArticle(Article article, String json) {
		JSONObject resultObj = getOkObj(json);
		if (resultObj == null) {
			return null;
		}
		if (!resultObj.containsKey("art")) {
			return article;
		}
		Article newArticle = parseObject(json, "art", Article.class);
		if (newArticle != null && article != null) {
			newArticle.setIsRead(article.getIsRead());
		}
		return newArticle;
	}

	/**
	 * The home-page payload of a list reply: "recom" (banner), "art" (articles) and "flash"
	 * (ticker). Null when the reply failed, in which case the server's reason is shown.
	 */
	public static HotestParcelable parseHotestParcelable(Context context, String json) {
		JSONObject resultObj = getOkObj(json);
		if (resultObj == null) {
			showFailReason(context, json);
			return null;
		}
		try {
			return JSON.toJavaObject(resultObj, HotestParcelable.class);
		} catch (Exception e) {
			AppException.json(e);
			return null;
		}
	}

	/**
	 * The place of a place-detail reply under "art", as an Article; null when the reply failed.
	 */
	public static Article parseNewPlaceDetail(String json) {
		return parseObject(json, "art", Article.class);
	}

	/**
	 * The place of a place-detail reply under "art"; null when the reply failed.
	 */
	public static Place parsePlaceDetail(String json) {
		return parseObject(json, "art", Place.class);
	}

	/**
	 * Favourite places (a favourites reply under "collects"), as Articles; null when the reply
	 * failed.
	 */
	public static List<Article> parseNewPlaces(String json) {
		return parseList(json, "collects", Article.class);
	}

	/**
	 * Favourite headlines (a favourites reply under "collects"); empty when the reply failed.
	 */
	public static List<Headline> parseHeadlnesFav(String json) {
		return parseListOrEmpty(json, "collects", Headline.class);
	}

	/**
	 * The thing of a thing-detail reply under "thing"; null when the reply failed.
	 */
	public static Thing parseThing(String json) {
		return parseObject(json, "thing", Thing.class);
	}

	/**
	 * Parent categories (each with its "childCat") of a category reply under "cats"; empty when
	 * the reply failed, in which case the server's reason is shown.
	 */
	public static List<Cat> parseParentCats(Context context, String json) {
		List<Cat> cats = parseList(json, "cats", Cat.class);
		if (cats == null) {
			showFailReason(context, json);
			return new ArrayList<Cat>(0);
		}
		return cats;
	}

	/**
	 * Community categories under "cats"; empty when the reply failed.
	 */
	public static List<Cat> parseCats(String json) {
		return parseListOrEmpty(json, "cats", Cat.class);
	}

	/**
	 * Topics of a topic-list reply under "zhuan"; empty when the reply failed, in which case the
	 * server's reason is shown.
	 */
	public static List<Zhuan> parseZhuans(Context context, String json) {
		List<Zhuan> zhuans = parseList(json, "zhuan", Zhuan.class);
		if (zhuans == null) {
			showFailReason(context, json);
			return new ArrayList<Zhuan>(0);
		}
		return zhuans;
	}

	/**
	 * The topic object ("zhuan") of a topic article-list reply; null when the reply failed or
	 * has no topic.
	 */
	public static Zhuan parseZhuan(String json) {
		return parseObject(json, "zhuan", Zhuan.class);
	}

	/**
	 * Hot search keywords under "keywords"; empty when the reply failed.
	 */
	public static ArrayList<String> parseKeywords(String json) {
		return new ArrayList<String>(parseListOrEmpty(json, "keywords", String.class));
	}

	/**
	 * Hot cities of the city-list reply under "hotCity"; empty when the reply failed.
	 */
	public static List<String> parseHotCitys(String json) {
		return parseListOrEmpty(json, "hotCity", String.class);
	}

	/**
	 * Activity comments under "coms"; empty when the reply failed.
	 */
	public static List<Comment> parseComments(String json) {
		return parseListOrEmpty(json, "coms", Comment.class);
	}

	/**
	 * The total number of comments ("count") of an activity-comment reply; 0 when the reply
	 * failed or has no count.
	 */
	public static int parseCommentCounts(String json) {
		JSONObject resultObj = getOkObj(json);
		if (resultObj == null) {
			return 0;
		}
		Integer count = resultObj.getInteger("count");
		return count == null ? 0 : count;
	}

	/**
	 * Trip (strategy or conversation) comments under "comment"; empty when the reply failed.
	 */
	public static List<Comment> parseTripComments(String json) {
		return parseListOrEmpty(json, "comment", Comment.class);
	}

	/**
	 * Talks or replies under key ("topic", "comment", "relTopics", "collects"); empty when the
	 * reply failed.
	 */
	public static List<Communication> parseCommunications(String json, String key) {
		return parseListOrEmpty(json, key, Communication.class);
	}

	/**
	 * The talk object ("topic") of a talk-detail reply; null when the reply failed.
	 */
	public static Communication parseCommunication(String json) {
		return parseObject(json, "topic", Communication.class);
	}

	/**
	 * The user's own talks ("topic") of a my-talks reply; empty when the reply failed. type is
	 * the kind of list the caller shows (1: talks the user published), which the reply already
	 * holds alone.
	 */
	public static List<Communication> parsePubCommunications(String json, int type) {
		return parseListOrEmpty(json, "topic", Communication.class);
	}

	/**
	 * Users of a follow, fans, talent or nearby list under "users"; empty when the reply failed.
	 */
	public static List<User> parseFollower(String json) {
		return parseListOrEmpty(json, "users", User.class);
	}

	/**
	 * Users found by a community search under "users"; empty when the reply failed.
	 */
	public static List<User> parseUsers(String json) {
		return parseListOrEmpty(json, "users", User.class);
	}

	/**
	 * Notices under "notices"; empty when the reply failed.
	 */
	public static List<Notice> parseNotices(String json) {
		return parseListOrEmpty(json, "notices", Notice.class);
	}

	/**
	 * Strategies of a trip-list reply under "trips"; empty when the reply failed.
	 */
	public static List<Strategy> parseStrategies(String json) {
		return parseListOrEmpty(json, "trips", Strategy.class);
	}

	/**
	 * The strategy of a trip-detail reply under "trip"; null when the reply failed.
	 */
	public static Strategy parseStrategie(String json) {
		return parseObject(json, "trip", Strategy.class);
	}

	/**
	 * The conversation of a trip-detail reply under "trip"; null when the reply failed.
	 */
	public static Conversation parseConversation(String json) {
		return parseObject(json, "trip", Conversation.class);
	}

	/**
	 * Conversations of a trip-list or search reply under "trips"; empty when the reply failed.
	 */
	public static List<Conversation> parseConvers(String json) {
		return parseListOrEmpty(json, "trips", Conversation.class);
	}

	/**
	 * Hot conversations under "trips"; empty when the reply failed.
	 */
	public static List<Conversation> parseHotConvers(String json) {
		return parseListOrEmpty(json, "trips", Conversation.class);
	}

	/**
	 * Conversations a user published, under "trips"; empty when the reply failed.
	 */
	public static List<Conversation> parseConversPub(String json) {
		return parseListOrEmpty(json, "trips", Conversation.class);
	}

	/**
	 * Consultation questions (each with its "answer" list) under "questions"; empty when the
	 * reply failed.
	 */
	public static List<Question> parseQuestions(String json) {
		return parseListOrEmpty(json, "questions", Question.class);
	}

	/**
	 * The user's partner posts under "yueban"; empty when the reply failed.
	 */
	public static List<Yueban> parseMyPartner(String json) {
		return parseListOrEmpty(json, "yueban", Yueban.class);
	}

	/**
	 * Gold (score) entries under "gold"; empty when the reply failed.
	 */
	public static List<Gold> parseGold(String json) {
		return parseListOrEmpty(json, "gold", Gold.class);
	}

	/**
	 * Wallet entries under "wallet"; empty when the reply failed.
	 */
	public static List<Walltet> parseWalltet(String json) {
		return parseListOrEmpty(json, "wallet", Walltet.class);
	}

	/**
	 * Vouchers under "vouchers"; empty when the reply failed.
	 */
	public static List<Vouchers> parseVouchers(String json) {
		return parseListOrEmpty(json, "vouchers", Vouchers.class);
	}

	/**
	 * Orders of an order-list reply under "orders"; empty when the reply failed, in which case
	 * the server's reason is shown. pageType is the order type of the tab; the server has
	 * already filtered the list by it.
	 */
	public static List<Order> parseListOrder(Context context, int pageType, String json) {
		List<Order> orders = parseList(json, "orders", Order.class);
		if (orders == null) {
			showFailReason(context, json);
			return new ArrayList<Order>(0);
		}
		return orders;
	}

	/**
	 * The order of an order-detail reply under "order"; null when the reply failed.
	 */
	public static Order parseOreder(String json) {
		return parseObject(json, "order", Order.class);
	}

	/**
	 * The policy to pay for an unpaid order, under "pay"; null when the reply failed, in which
	 * case the server's reason is shown.
	 */
	public static Pay paresePay(String json, Context context) {
		Pay pay = parseObject(json, "pay", Pay.class);
		if (pay == null) {
			showFailReason(context, json);
		}
		return pay;
	}

}
