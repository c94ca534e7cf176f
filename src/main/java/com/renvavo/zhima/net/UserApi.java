package com.renvavo.zhima.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.UserInfo;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.TokenUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URLs of the user-related calls (actions, favourites, follows, notices, talks, trips, wallet,
 * orders) and the synchronous image uploads. The current user's rid/uid come from TokenUtils
 * unless the caller passes them.
 */
public class UserApi {

	private static String rid() {
		return notNull(TokenUtils.getUser().getRid());
	}

	private static String uid() {
		return notNull(TokenUtils.getUser().getUserId());
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(notNull(s), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return notNull(s);
		}
	}

	private static Map<String, Object> page(int pageIndex, int pageSize) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		return params;
	}

	// ------------------------------------------------------------ articles

	/** action.do: like (1), unlike (2), stay (4), phone call (5), share (3/10/11); POST. */
	public static String getActionUrl(AppContext app, String aid, int type, int cancel) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("aid", notNull(aid));
		params.put("type", type);
		params.put("cancel", cancel);
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "action.do", params);
	}

	/** collect.do (GET): adds id of the type (0 article, 2 talk, 3 headline, 4 place). */
	public static String getHasCollectUrl(AppContext app, String id, int type, String flag) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", notNull(id));
		params.put("type", type);
		params.put("flag", notNull(flag));
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "collect.do", params);
	}

	/** uncollect.do (sent as DELETE): removes id of the type from the favourites. */
	public static String getUnCollectUrl(AppContext app, String id, int type) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", notNull(id));
		params.put("type", type);
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "uncollect.do", params);
	}

	/** collect/list.do: the favourites of the type, one page. */
	public static String getCollectUrl(AppContext app, int pageIndex, int pageSize, int type) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("type", type);
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "collect/list.do", params);
	}

	// ------------------------------------------------------------ users

	/** user/follow.do: action "follow" or "unfollow" of the user uid. */
	public static String getFollowUrl(String uid, String action) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("uid", notNull(uid));
		params.put("action", notNull(action));
		params.put("myuid", uid());
		params.put("rid", rid());
		return ApiClient._MakeURL(Constants.API_ROOT + "user/follow.do", params);
	}

	/** user/followers.do: type "follow" (whom uid follows) or "fans" (who follows uid). */
	public static String getFollowerListUrl(String type, int pageIndex, int pageSize, String uid) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("type", notNull(type));
		params.put("uid", notNull(uid));
		params.put("myuid", uid());
		params.put("rid", rid());
		return ApiClient._MakeURL(Constants.API_ROOT + "user/followers.do", params);
	}

	/** user/talents.do: type "nearby" (with the last location) or "doyen". */
	public static String getTalentListUrl(String uid, int pageIndex, int pageSize, String type) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("uid", notNull(uid));
		params.put("type", notNull(type));
		AppContext app = AppContext.getInstance();
		Float lat = app.getLocationPreference().getFloat("USER_LAT", 0f);
		Float lng = app.getLocationPreference().getFloat("USER_LNG", 0f);
		if (lat > 0 && lng > 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}
		params.put("rid", rid());
		return ApiClient._MakeURL(Constants.API_ROOT + "user/talents.do", params);
	}

	/** me/notice/count.do: the counters of notices since fromTime (seconds). */
	public static String getNoticeUrl(long fromTime, String rid) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("fromTime", fromTime);
		params.put("rid", notNull(rid));
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "me/notice/count.do", params);
	}

	/** me/notice/list.do: pageType 0 system, 1 personal, 2 my posts, 3 likes. */
	public static String getNoticeUrl(int pageType, int pageIndex, int pageSize, String rid) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("pageType", pageType);
		params.put("rid", notNull(rid));
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "me/notice/list.do", params);
	}

	// ------------------------------------------------------------ community

	/** talk/cats.do: the community categories. */
	public static String getCommunUrl(AppContext app) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("rid", rid());
		return ApiClient._MakeURL(Constants.API_ROOT + "talk/cats.do", params);
	}

	/** talk/list.do of a category, ordered by "time" or "hot". */
	public static String getCommunListUrl(AppContext app, String order, String rid, int catId,
			int pageIndex, int pageSize) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("order", notNull(order));
		params.put("catid", catId);
		params.put("rid", notNull(rid));
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "talk/list.do", params);
	}

	/** talk/list.do of a category; recom 1 asks for the recommended talks (home). */
	public static String getCommunListUrl(AppContext app, String order, String rid, int catId,
			int pageIndex, int pageSize, int recom) {
		return getCommunListUrl(app, order, rid, catId, pageIndex, pageSize) + "&recom=" + recom;
	}

	/** talk/share.do, the photo shares: type "hot" or "follow" (talks of followed users). */
	public static String getShareListUrl(AppContext app, String order, String rid, int pageIndex,
			int pageSize, String type) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("order", notNull(order));
		params.put("type", notNull(type));
		params.put("rid", notNull(rid));
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "talk/share.do", params);
	}

	/** talk/zone.do: one user's talks. */
	public static String getZoneCommunListUrl(AppContext app, String uid, String order,
			int pageIndex, int pageSize) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("order", notNull(order));
		params.put("uid", notNull(uid));
		params.put("myuid", uid());
		params.put("rid", rid());
		return ApiClient._MakeURL(Constants.API_ROOT + "talk/zone.do", params);
	}

	/** talk/act.do: the talks linked to an activity. */
	public static String getActCommunListUrl(AppContext app, String aid, String rid, int pageIndex,
			int pageSize, int aidType, String uid, int catId) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("aid", notNull(aid));
		params.put("aidType", aidType);
		params.put("catid", catId);
		params.put("rid", notNull(rid));
		params.put("uid", notNull(uid));
		return ApiClient._MakeURL(Constants.API_ROOT + "talk/act.do", params);
	}

	/** talk/search.do: type "topic" (talks) or "user" (users). */
	public static String getSearchCommuListUrl(String keyword, int pageIndex, int pageSize, String type) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("keyword", enc(keyword));
		params.put("type", notNull(type));
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "talk/search.do", params);
	}

	/** talk/favour.do: action "favor" or "unfavor" of the talk tid written by uid. */
	public static String getFavourUrl(String uid, String action, int tid) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("tid", tid);
		params.put("touid", notNull(uid));
		params.put("action", notNull(action));
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "talk/favour.do", params);
	}

	// ------------------------------------------------------------ trips (ttype 1: conversations)

	/** pyapi/trips/list.do of conversations, ctype e.g. "convrHot". */
	public static String getConverListUrl(AppContext app, int pageIndex, int pageSize, String ctype) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("ttype", 1);
		params.put("ctype", notNull(ctype));
		params.put("city", enc(app.getLocationPreference().getString("USER_CURRENT_CITY", "")));
		return ApiClient._MakeURL(Constants.API_ROOT + "pyapi/trips/list.do", params);
	}

	/** pyapi/trips/list.do of the conversations published by uid. */
	public static String getConverPubListUrl(int pageIndex, int pageSize, String uid) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("ttype", 1);
		params.put("myuid", notNull(uid));
		return ApiClient._MakeURL(Constants.API_ROOT + "pyapi/trips/list.do", params);
	}

	/** pyapi/trips/list.do of the conversations whose title matches. */
	public static String getConverSearchList(AppContext app, int pageIndex, int pageSize, String title) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("ttype", 1);
		params.put("title", enc(title));
		return ApiClient._MakeURL(Constants.API_ROOT + "pyapi/trips/list.do", params);
	}

	// ------------------------------------------------------------ money and orders

	/** me/wallet.do: the wallet entries of uid. */
	public static String getMyWalletUrl(int pageIndex, int pageSize, String uid) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("uid", notNull(uid));
		params.put("rid", rid());
		return ApiClient._MakeURL(Constants.API_ROOT + "me/wallet.do", params);
	}

	/** pyapi/yueban/list.do: the partner posts of uid. */
	public static String getMyPartnerUrl(int pageIndex, int pageSize, String uid) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("uid", notNull(uid));
		params.put("rid", rid());
		return ApiClient._MakeURL(Constants.API_ROOT + "pyapi/yueban/list.do", params);
	}

	/** order/list.do: orderType 3 unpaid, 1 paid, 2 consumed, 5 refund. */
	public static String getListOrderUrl(int pageIndex, int pageSize, int orderType) {
		Map<String, Object> params = page(pageIndex, pageSize);
		params.put("orderType", orderType);
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "order/list.do", params);
	}

	/** order/detail.do of the order oid. */
	public static String getOrderDetailUrl(String oid) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("oid", notNull(oid));
		params.put("rid", rid());
		params.put("uid", uid());
		return ApiClient._MakeURL(Constants.API_ROOT + "order/detail.do", params);
	}

	// ------------------------------------------------------------ uploads (synchronous)

	/**
	 * Multipart POST of the file (part "file") with the parameters. The reply's "url" (the
	 * uploaded image), or null when the upload failed.
	 */
	private static String upload(AppContext app, String url, Map<String, Object> params, File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		String json;
		try {
			json = ApiClient._post(app, url, params, files);
		} catch (AppException e) {
			return null;
		}
		JSONObject obj;
		try {
			obj = JSON.parseObject(json);
		} catch (Exception e) {
			AppException.json(e);
			return null;
		}
		if (obj == null) {
			return null;
		}
		Integer status = obj.getInteger("status");
		if (status != null && status != 1) {
			return null;
		}
		String imageUrl = obj.getString("url");
		return imageUrl == null || imageUrl.length() == 0 ? null : imageUrl;
	}

	/** me/avatar.do: new avatar of the user with this rid; the avatar URL or null. */
	public static String updateAvatar(AppContext app, String rid, File file) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("rid", notNull(rid));
		return upload(app, Constants.API_ROOT + "me/avatar.do", params, file);
	}

	/** me/avatar.do for the user logged in through the web pages. */
	public static String updateAvatar(AppContext app, File file) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("rid", notNull(UserInfo.getRid(app)));
		params.put("uid", notNull(UserInfo.getUerid(app)));
		return upload(app, Constants.API_ROOT + "me/avatar.do", params, file);
	}

	/** me/avatar.do for the web module's user (rid from its web cache). */
	public static String updateAvatarNew(AppContext app, String rid, File file) {
		return updateAvatar(app, rid, file);
	}

	/** me/childAvatar.do: the picture of a child's card. */
	public static String updateChildAvatar(AppContext app, File file, String cardNo, String cardType) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("rid", notNull(UserInfo.getRid(app)));
		params.put("uid", notNull(UserInfo.getUerid(app)));
		params.put("cardNo", notNull(cardNo));
		params.put("cardType", notNull(cardType));
		return upload(app, Constants.API_ROOT + "me/childAvatar.do", params, file);
	}

	/** upload/image.do: any picture of the web pages' user. */
	public static String uploadImage(AppContext app, File file) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("rid", notNull(UserInfo.getRid(app)));
		params.put("uid", notNull(UserInfo.getUerid(app)));
		return upload(app, Constants.API_ROOT + "upload/image.do", params, file);
	}

	/** upload/image.do with the parameters the page gave. */
	public static String uploadImageCommon(Map<String, String> pageParams, File file) {
		AppContext app = AppContext.getInstance();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("rid", notNull(UserInfo.getRid(app)));
		params.put("uid", notNull(UserInfo.getUerid(app)));
		if (pageParams != null) {
			params.putAll(pageParams);
		}
		return upload(app, Constants.API_ROOT + "upload/image.do", params, file);
	}
}
