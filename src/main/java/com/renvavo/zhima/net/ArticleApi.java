/*
 * Builds request URLs for the article, activity, search, category and Q&A endpoints, and fetches
 * and parses three JSON responses. Most builders fill a HashMap with paging values, the user's id
 * and rid, and location values read from the location SharedPreferences, then hand the map to
 * ApiClient._MakeURL. The keys USER_LAT, USER_LNG and USER_CURRENT_CITY are read again on every
 * call, so a newly saved location shows up in the next URL built. The three fetch methods issue an
 * HTTP GET, parse the body with fastjson, and read the payload only when "status" is 1.
 */
package com.renvavo.zhima.net;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleApi {
	/**
	 * Defaults to type "activity", empty findType and cat, and the non-recommendation endpoint.
	 */
	public static String getActListUrl(final int pageIndex, final int pageSize) {
		return getActListUrl(pageIndex, pageSize, "activity", "", "", false);
	}

	/**
	 * Same as the overload above, but with type fixed to "find".
	 */
	public static String getActListUrl(final int pageIndex, final int pageSize, String findType, String cat) {
		return getActListUrl(pageIndex, pageSize, "find", findType, cat, false);
	}

	public static String getActListUrl(final int pageIndex, final int pageSize, String type, String findType, String cat) {
		return getActListUrl(pageIndex, pageSize, type, findType, cat, false);
	}

	/**
	 * Every overload without an AppContext ends up here. type, findType and cat are passed
	 * straight to URLEncoder.encode, so they must not be null. Only UnsupportedEncodingException
	 * is caught, so a null would escape as a NullPointerException.
	 */
	public static String getActListUrl(final int pageIndex, final int pageSize, String type, String findType, String cat, boolean isRecPage) {
		// The recommendation page has its own list endpoint
		String url = Constants.API_ROOT + (isRecPage ? "pyapi/index/list.do" : "pyapi/mix/list.do");

		Map<String, Object> params = new HashMap<String, Object>();
		AppContext app = AppContext.getInstance();
		User user = TokenUtils.getUser();

		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);

		SharedPreferences locationShp = app.getLocationPreference();
		// Both values must be strictly positive to be sent. With no saved location the default 0
		// leaves both out. lat 31.2 and lng 121.5 are both added, while lat 31.2 with lng -0.1
		// adds neither.
		Float lat = locationShp.getFloat("USER_LAT", 0);
		Float lng = locationShp.getFloat("USER_LNG", 0);

		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}

		// The city is URL-encoded as UTF-8 here, before the map reaches _MakeURL.
		String currentCity = locationShp.getString("USER_CURRENT_CITY", "");
		try {
			params.put("city", URLEncoder.encode(StringUtils.notNull(currentCity), "utf-8"));
			params.put("type", URLEncoder.encode(type, "utf-8"));
			params.put("findType", URLEncoder.encode(findType, "utf-8"));
			params.put("cat", URLEncoder.encode(cat, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// TokenUtils.getUser() is dereferenced directly, so a user object must be available before
		// any URL is built.
		params.put("userId", user.getUserId());
		params.put("rid", user.getRid());
		return ApiClient._MakeURL(url, params);
	}

	/**
	 * Sends the user as "uid" rather than "userId", passes locId without encoding, and sends no
	 * city.
	 */
	public static String getOldTime(final int pageIndex, final int pageSize, String locId) {
		String url = Constants.API_ROOT + "pyapi/loc/arts.do";

		Map<String, Object> params = new HashMap<String, Object>();
		AppContext app = AppContext.getInstance();
		User user = TokenUtils.getUser();

		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);

		SharedPreferences locationShp = app.getLocationPreference();
		Float lat = locationShp.getFloat("USER_LAT", 0);
		Float lng = locationShp.getFloat("USER_LNG", 0);

		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}

		params.put("uid", user.getUserId());
		params.put("locId", locId);
		return ApiClient._MakeURL(url, params);
	}

	/**
	 * orderBy is accepted, but nothing in this method puts it into the parameters. rid is sent
	 * only when non-empty. Any exception while the parameters are built is reported through
	 * AppException.http, and the method still goes on to add title and city.
	 */
	public static String getSearchUrl(AppContext app, String title, final int pageIndex, final int pageSize, String type, final int orderBy) {
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT + "article/search.do";

		Map<String, Object> params = null;

		SharedPreferences locationShp = app.getLocationPreference();
		try {
			params = new HashMap<String, Object>();
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("userId", user.getUserId());
			String rid = user.getRid();
			if (!TextUtils.isEmpty(rid)) {
				params.put("rid", rid);
			}
			params.put("type", type);

			Float lat = locationShp.getFloat("USER_LAT", (float) 0);
			Float lng = locationShp.getFloat("USER_LNG", (float) 0);
			if (lat > 0 && lng > 0) {
				params.put("lat", lat);
				params.put("lng", lng);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}

		try {
			params.put("title", URLEncoder.encode(StringUtils.notNull(title), "utf-8"));
			// Info searches are not restricted to the current city
			if ("info".contains(type)) {
				params.put("city", "");
			} else {
				params.put("city", URLEncoder.encode(StringUtils.notNull(locationShp.getString("USER_CURRENT_CITY", "")), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ApiClient._MakeURL(url, params);
	}

	/**
	 * The uid comes from the caller rather than the stored token, so this can list the published
	 * items of any user id. No rid or city is sent.
	 */
	public static String getPubedActListUrl(final int pageIndex, final int pageSize, String uid) {
		String url = Constants.API_ROOT + "pyapi/user/artlist.do";
		AppContext app = AppContext.getInstance();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);

		SharedPreferences locationShp = app.getLocationPreference();
		Float lat = locationShp.getFloat("USER_LAT", (float) 0);
		Float lng = locationShp.getFloat("USER_LNG", (float) 0);

		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}

		params.put("uid", uid);
		return ApiClient._MakeURL(url, params);
	}

	/**
	 * Returns an empty list rather than null on any failure. A failed GET leaves json as "". A
	 * body that is a JSON array, not an object, fails the cast and is reported through
	 * AppException.json. Either way resultObj stays null or the payload is skipped.
	 */
	public static List<Article> getRelatedArticles(AppContext app, String aid) {
		List<Article> articles = new ArrayList<Article>(0);
		// aid is placed in the path as-is, so an id of 42 gives API_ROOT + "artre/42.do".
		String url = Constants.API_ROOT + "artre/" + aid + ".do";
		String json = "";
		try {
			json = ApiClient.http_get(app, url);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}

		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(json);
		} catch (Exception e) {
			AppException.json(e);
		}

		if (resultObj != null) {
			// getInteger gives null when "status" is missing, which is treated like any status
			// other than 1.
			Integer status = resultObj.getInteger("status");
			if (status != null && status == 1) {
				String artStr = resultObj.getString("art");
				if (!TextUtils.isEmpty(artStr)) {
					articles = JSON.parseArray(artStr, Article.class);
				}
			}
		}

		return articles;
	}

	/**
	 * Unlike the other fetches, this one uses Constants.OPEN_URL and app.getUser_2(). It returns
	 * null when the request or parsing fails, when status is not 1, or when "art" is empty, so
	 * callers must check for null.
	 */
	public static Article getArticle(AppContext app, String aid) {
		Article article = null;
		String json = "";
		User user = app.getUser_2();

		// rid and userId are concatenated into the query string without URL encoding.
		String url = Constants.OPEN_URL + "info/" + aid + ".do?rid=" + user.getRid() + "&userId=" + user.getUserId();
		try {
			json = ApiClient.http_get(app, url);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}

		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(json);
		} catch (Exception e) {
			AppException.json(e);
		}

		if (resultObj != null) {
			Integer status = resultObj.getInteger("status");
			if (status != null && status == 1) {
				String artStr = resultObj.getString("art");
				if (!TextUtils.isEmpty(artStr)) {
					article = JSON.parseObject(artStr, Article.class);
				}
			}
		}

		return article;
	}

	/**
	 * Same flow as getRelatedArticles, but the payload is read from the "users" key and parsed
	 * into User objects.
	 */
	public static List<User> getJoinUsers(AppContext app, String aid) {
		List<User> users = new ArrayList<User>(0);
		String url = Constants.API_ROOT + "action/" + aid + "/list.do";
		String json = "";
		try {
			json = ApiClient.http_get(app, url);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}

		JSONObject resultObj = null;
		try {
			resultObj = (JSONObject) JSON.parse(json);
		} catch (Exception e) {
			AppException.json(e);
		}

		if (resultObj != null) {
			int status = resultObj.getInteger("status");
			if (status == 1) {
				String artStr = resultObj.getString("users");
				if (!TextUtils.isEmpty(artStr)) {
					users = JSON.parseArray(artStr, User.class);
				}
			}
		}

		return users;
	}

	/**
	 * Delegates with isFindPage set to false.
	 */
	public static String getArticlesUrl(AppContext app, int pageIndex, int pageSize, String type, String orderBy, String distance, String filterTime,
			String free, String age) {
		return getArticlesUrl(app, pageIndex, pageSize, type, orderBy, distance, filterTime, free, age, false);
	}

	/**
	 * Unlike getMultipleListUrl, km, filterTime, free and age are put into the map even when they
	 * are null or empty. The network type comes from app.getNetworkType().
	 */
	public static String getArticlesUrl(AppContext app, int pageIndex, int pageSize, String type, String orderBy, String distance, String filterTime,
			String free, String age, boolean isFindPage) {
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT + "info/list.do";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("rid", user.getRid());
		params.put("userId", user.getUserId());
		if (!TextUtils.isEmpty(orderBy))
			params.put("orderBy", orderBy);
		params.put("network", app.getNetworkType());
		params.put("km", distance);
		params.put("filterTime", filterTime);
		params.put("free", free);
		params.put("age", age);

		if (isFindPage) {
			// Marks the request as coming from the find page. Otherwise no "page" key is sent.
			params.put("page", "find");
		}

		SharedPreferences locationShp = app.getLocationPreference();
		Float lat = locationShp.getFloat("USER_LAT", (float) 0);
		Float lng = locationShp.getFloat("USER_LNG", (float) 0);

		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}
		try {
			params.put("type", URLEncoder.encode(type, "utf-8"));
			// The city is sent empty when type is contained in SYSTEM_NEWS_CAT_VALUE, or when type
			// is a substring of the literal "电影". For any other type the encoded current city is
			// sent. type must be non-null for both encode and contains.
			if (Constants.SYSTEM_NEWS_CAT_VALUE.contains(type)) {
				params.put("city", "");
			} else if ("电影".contains(type)) {
				params.put("city", "");
			} else {
				params.put("city", URLEncoder.encode(StringUtils.notNull(locationShp.getString("USER_CURRENT_CITY", "")), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ApiClient._MakeURL(url, params);
	}

	public static String getZhuansUrl(AppContext app, final int pageIndex, final int pageSize, String orderBy) {
		return getZhuansUrl(app, pageIndex, pageSize, orderBy, false);
	}

	/**
	 * Topic list request. The user goes under "uid", and "filter" names a fixed set of response
	 * fields. orderBy is added only when non-empty.
	 */
	public static String getZhuansUrl(AppContext app, final int pageIndex, final int pageSize, String orderBy, boolean isFindPage) {
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT + "topic/list.do";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("rid", user.getRid());
		params.put("uid", user.getUserId());
		params.put("filter", "bigLogo,title,url,aid,content,source,link,cat,nomore,flag");

		if (!TextUtils.isEmpty(orderBy))
			params.put("orderBy", orderBy);
		params.put("network", app.getNetworkType());

		if (isFindPage) {
			params.put("page", "find");
		}

		SharedPreferences locationShp = app.getLocationPreference();
		Float lat = locationShp.getFloat("USER_LAT", (float) 0);
		Float lng = locationShp.getFloat("USER_LNG", (float) 0);

		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}

		String currentCity = locationShp.getString("USER_CURRENT_CITY", "");
		try {
			params.put("city", URLEncoder.encode(StringUtils.notNull(currentCity), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ApiClient._MakeURL(url, params);
	}

	/**
	 * The caller's link is used as the base URL unchanged. Only lat and lng (when both are
	 * positive), uid and source=android are added, with no rid or city.
	 */
	public static String getLinkUrl(AppContext app, String link) {
		String url = link;

		User user = TokenUtils.getUser();
		Map<String, Object> params = new HashMap<String, Object>();
		SharedPreferences locationShp = app.getLocationPreference();
		Float lat = locationShp.getFloat("USER_LAT", (float) 0);
		Float lng = locationShp.getFloat("USER_LNG", (float) 0);
		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}
		params.put("uid", user.getUserId());
		params.put("source", "android");
		return ApiClient._MakeURL(url, params);
	}

	/**
	 * Sends only the encoded current city and the uid, so the category list depends on the saved
	 * city.
	 */
	public static String getCategoryUrl(AppContext app) {
		String categoryUrl = Constants.API_ROOT + "category/list.do";

		SharedPreferences sharedPreferences = app.getLocationPreference();

		Map<String, Object> params = new HashMap<String, Object>();

		try {
			params.put("city", URLEncoder.encode(StringUtils.notNull(sharedPreferences.getString("USER_CURRENT_CITY", "")), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AppException.http(e);
		}

		User user = TokenUtils.getUser();
		params.put("uid", user.getUserId());

		return ApiClient._MakeURL(categoryUrl, params);
	}

	/**
	 * Mirrors getSearchUrl, but sends subTypeId unencoded in place of a title. The same
	 * substring-of-"info" rule clears the city.
	 */
	public static String getSearchCategoryUrl(AppContext app, String subTypeId, final int pageIndex, final int pageSize, String type, final int orderBy) {
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT + "article/categorysearch.do";

		Map<String, Object> params = null;

		SharedPreferences locationShp = app.getLocationPreference();
		try {
			params = new HashMap<String, Object>();
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("userId", user.getUserId());
			String rid = user.getRid();
			if (!TextUtils.isEmpty(rid)) {
				params.put("rid", rid);
			}
			params.put("type", type);

			Float lat = locationShp.getFloat("USER_LAT", (float) 0);
			Float lng = locationShp.getFloat("USER_LNG", (float) 0);
			if (lat > 0 && lng > 0) {
				params.put("lat", lat);
				params.put("lng", lng);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}

		try {
			params.put("subTypeId", subTypeId);
			// Info searches are not restricted to the current city
			if ("info".contains(type)) {
				params.put("city", "");
			} else {
				params.put("city", URLEncoder.encode(StringUtils.notNull(locationShp.getString("USER_CURRENT_CITY", "")), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ApiClient._MakeURL(url, params);
	}

	/**
	 * This overload is told apart by its leading AppContext. It targets the recommendation list
	 * and passes no optional filters.
	 */
	public static String getActListUrl(final AppContext app, final int pageIndex, final int pageSize, String type, String orderBy) {
		String url = Constants.API_ROOT + "pyapi/recom/list.do";

		return getMultipleListUrl(app, url, pageIndex, pageSize, type, orderBy, null, null, null, null, false);
	}

	/**
	 * Nearby list: same parameter set as the recommendation list, with a different endpoint.
	 */
	public static String getPlaceListUrl(final AppContext app, final int pageIndex, final int pageSize, String type, String orderBy) {
		String url = Constants.API_ROOT + "pyapi/nearby/list.do";

		return getMultipleListUrl(app, url, pageIndex, pageSize, type, orderBy, null, null, null, null, false);
	}

	/**
	 * Shared builder for caller-supplied endpoints. Each optional filter is added only when
	 * non-empty, so the null filters passed by the two callers above send no km, filterTime, free
	 * or age keys.
	 */
	public static String getMultipleListUrl(final AppContext app, String url, final int pageIndex, final int pageSize, String type, String orderBy,
			String distance, String filterTime, String free, String age, boolean isFindPage) {
		User user = TokenUtils.getUser();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("rid", user.getRid());
		params.put("userId", user.getUserId());
		if (!TextUtils.isEmpty(orderBy))
			params.put("orderBy", orderBy);

		SharedPreferences locationShp = app.getLocationPreference();
		Float lat = locationShp.getFloat("USER_LAT", (float) 0);
		Float lng = locationShp.getFloat("USER_LNG", (float) 0);
		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}

		try {
			// type must be non-null. Unlike getArticlesUrl, the city is always sent, whatever the
			// type.
			params.put("type", URLEncoder.encode(type, "utf-8"));
			params.put("city", URLEncoder.encode(StringUtils.notNull(locationShp.getString("USER_CURRENT_CITY", "")), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("network", app.getNetworkType());

		if (!TextUtils.isEmpty(distance))
			params.put("km", distance);
		if (!TextUtils.isEmpty(filterTime))
			params.put("filterTime", filterTime);
		if (!TextUtils.isEmpty(free))
			params.put("free", free);
		if (!TextUtils.isEmpty(age))
			params.put("age", age);
		if (isFindPage) {
			params.put("page", "find");
		}

		return ApiClient._MakeURL(url, params);
	}

	/**
	 * The whole build is inside a catch of Exception. If it fails, the bare endpoint without any
	 * parameters is returned.
	 */
	public static String getQiangPiaoUrl(final String rid, final String aid, final String uid) {
		String url = Constants.API_ROOT + "pyapi/qiang/qiang.do";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("rid", rid);
			params.put("aid", aid);
			params.put("uid", uid);
			url = ApiClient._MakeURL(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		return url;
	}

	/**
	 * Paged consult list for one aid. On failure it returns the bare endpoint, the same as
	 * getQiangPiaoUrl.
	 */
	public static String getConsultListUrl(final String aid, final String uid, final int pageIndex, final int pageSize) {
		String url = Constants.API_ROOT + "pyapi/zx/list.do";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("aid", aid);
			params.put("uid", uid);
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);

			url = ApiClient._MakeURL(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		return url;
	}

	/**
	 * A null title makes URLEncoder.encode throw a NullPointerException. The general catch handles
	 * it, and the method returns the endpoint with no parameters at all.
	 */
	public static String getPostQuestionUrl(final String aid, final String uid, final String rid, final String title) {
		String url = Constants.API_ROOT + "pyapi/zx/add.do";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("aid", aid);
			params.put("uid", uid);
			params.put("rid", rid);
			params.put("title", URLEncoder.encode(title, "utf-8"));

			url = ApiClient._MakeURL(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		return url;
	}

	/**
	 * qid is an int, so a question id is always sent. As with posting a question, a null title
	 * falls back to the bare endpoint.
	 */
	public static String getPostAnswerUrl(final int qid, final String uid, final String rid, final String title) {
		String url = Constants.API_ROOT + "pyapi/zxanswer/add.do";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("qid", qid);
			params.put("uid", uid);
			params.put("rid", rid);
			params.put("title", URLEncoder.encode(title, "utf-8"));

			url = ApiClient._MakeURL(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		return url;
	}
}
