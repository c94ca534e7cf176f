/*
 * Fetches and posts comments and builds the URLs for comment lists, comment favouring and trip
 * comments. The fetch and the post send a request through ApiClient and read fastjson results. The
 * other methods only return URLs. postComment reports its outcome as a two-element array of status
 * and reason.
 */
package com.renvavo.zhima.net;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.TokenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentApi {
	/**
	 * Order is fixed to "time", and rid comes from app.getUser_2(). Building the URL and the GET
	 * share one try, so a failure in either leaves json as "". The result is an empty list unless
	 * status is 1 and "coms" is non-empty.
	 */
	public static List<Comment> getComments(final AppContext app, final int pageIndex, final int pageSize, final String aid) {
		List<Comment> comments = new ArrayList<Comment>(0);
		String url = Constants.API_ROOT + "comList.do";
		String json = "";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("aid", aid);
			params.put("rid", app.getUser_2().getRid());
			params.put("order", "time");
			url = ApiClient._MakeURL(url, params);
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
				String artStr = resultObj.getString("coms");
				if (!TextUtils.isEmpty(artStr)) {
					comments = JSON.parseArray(artStr, Comment.class);
				}
			}
		}

		return comments;
	}

	/**
	 * The order value comes from the caller, and rid from TokenUtils. If anything throws, the bare
	 * endpoint is returned.
	 */
	public static String getCommentsUrl(final AppContext app, final int pageIndex, final int pageSize, final String aid, final String orderBy) {
		String url = Constants.API_ROOT + "comList.do";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("aid", aid);
			params.put("rid", TokenUtils.getUser().getRid());
			params.put("order", orderBy);
			url = ApiClient._MakeURL(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		return url;
	}

	/**
	 * The post goes to the upload host with the given files. result starts as status 3 with a
	 * fixed message and is overwritten only when the response parses. For example,
	 * {"status":1,"reason":"ok"} gives {1, "ok"}. A missing "reason" leaves result[1] null.
	 */
	public static Object[] postComment(final AppContext app, Activity activity, final Comment comment, final Map<String, File> files, final Float rating) {
		String url = AppConfig.getUpImgHost() + "addCom.do";
		String json = "";
		Object[] result = { 3, "评论失败" };
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("aid", comment.getAid());
			// rating is included only when non-null, so a comment with no rating sends no key.
			if (rating != null) {
				params.put("rating", rating);
			}
			params.put("rid", TokenUtils.getUser().getRid());
			params.put("content", comment.getContent());
			json = ApiClient._post(app, url, params, files);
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
			String reason = resultObj.getString("reason");
			result[0] = status;
			result[1] = reason;
		}
		return result;
	}

	/**
	 * Builds the URL only and sends no request. cid goes into the path, and rid goes into the
	 * query unencoded.
	 */
	public static String favorComment(final AppContext app, final String cid) {
		User user = TokenUtils.getUser();
		return Constants.API_ROOT + "act/com/" + cid + ".do?rid=" + user.getRid();
	}
	
	/**
	 * Sends no user or location values, only the trip id and paging. tid is boxed, so a null id is
	 * put into the map as null.
	 */
	public static String getTripsCommentUrl(final Long tid,final int pageIndex, final int pageSize) {
		String url = Constants.API_ROOT + "pyapi/trips/commentList.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		return ApiClient._MakeURL(url, params);
	}
}
