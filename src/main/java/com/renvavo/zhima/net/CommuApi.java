/*
 * Static helpers for community posts, shares and comments. Some send multipart POSTs through
 * ApiClient._post: an image upload, a share or topic, and a topic comment. Others only build GET
 * URLs through ApiClient._MakeURL for the caller to request. Each reads the current user from
 * TokenUtils, and the share and topic posts also read stored coordinates from the location
 * preference. Failures are reported through AppException or printed rather than thrown, so callers
 * get an empty string, the bare URL or a default value instead of an exception.
 */
package com.renvavo.zhima.net;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommuApi {

	
	/**
	 * 上传单个图片
	 * 
	 * @return 图片地址
	 */
	public static String postSingleImg(AppContext appContext,
			Activity activity, Map<String, File> files) {
		// Stays empty when the upload or parsing fails; a parsed object without a url field gives
		// null instead.
		String imgUrl = "";
		String UpImgConfig = Constants.API_ROOT + "pyapi/images/upload.do";
		String json = "";
		try {
			Map<String, Object> params = new HashMap<String, Object>();

			User curUser = TokenUtils.getUser();
			params.put("uid", curUser.getUserId());
			// Any exception here, including one from the user lookup, leaves json empty. It is
			// reported through AppException.http, and the method still goes on to parse.
			json = ApiClient._post(appContext, UpImgConfig, params, files);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		JSONObject jsontg = null;

		try {
			// A response that is not a JSON object, such as a parse error or a top-level array
			// failing the cast, is reported through AppException.json and leaves jsontg null.
			jsontg = (JSONObject) JSON.parse(json);
		} catch (Exception e) {
			AppException.json(e);
		}
		if (jsontg != null) {
			imgUrl = jsontg.getString("url");
		}
		return imgUrl;
	}

	/**
	 * 发布动态
	 * 
	 * @return 服务器返回的数据
	 */
	public static String postShare(AppContext appContext, Activity activity,Map<String, File> files,String content,String images) {
		String shareUrl = AppConfig.getUpImgHost()+"talk.do";
		String json = "";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			SharedPreferences locShp = appContext.getLocationPreference();
			// Coordinates are stored as floats and widened to double; with nothing stored, both
			// read 0.
			Double lat = (double) locShp.getFloat("USER_LAT", 0);
			Double lng = (double) locShp.getFloat("USER_LNG", 0);
			// Both are sent only when each is above zero, so a missing location leaves them out of
			// the request.
			if(lat>0&&lng>0){
				params.put("lat", lat);
				params.put("lng", lng);
			}
			User curUser = TokenUtils.getUser();
			params.put("rid", curUser.getRid());
			params.put("content", content);
			// A share always posts title "1" and catid 0; the images string is sent as given under
			// imageUrls, beside any files.
			params.put("title", "1");
			params.put("catid", 0);
			params.put("imageUrls", images);
			json = ApiClient._post(appContext, shareUrl, params, files);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		// The raw response is returned unparsed; it is empty if the request threw.
		return json;
	}

	/**
	 * 发帖
	 * 
	 */
	public static Object[] postTopic(AppContext appContext, Activity activity,
			Communication comm, Map<String, File> files,int catid,String aid,int aidType,boolean isActPostCommu) {
		String shareUrl = AppConfig.getUpImgHost()+"talk.do";
		String json = "";
		// Default result kept when the request or parsing fails: status 3 in slot 0 and a failure
		// message in slot 1.
		Object[] info={3,"发帖失败"};
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			SharedPreferences locShp = appContext.getLocationPreference();
			Double lat = (double) locShp.getFloat("USER_LAT", 0);
			Double lng = (double) locShp.getFloat("USER_LNG", 0);
			if(lat>0&&lng>0){
				params.put("lat", lat);
				params.put("lng", lng);
			}
			User curUser = TokenUtils.getUser();
			params.put("rid", curUser.getRid());
			params.put("content", comm.getContent());
			params.put("title", comm.getTitle());
			params.put("catid", catid);
			// aid and aidType are added only when isActPostCommu is true.
			if(isActPostCommu){
				params.put("aid", aid);
				params.put("aidType", aidType);
			}
			json = ApiClient._post(appContext, shareUrl, params, files);
		} catch (Exception e) {
			e.printStackTrace();
			
			AppException.http(e);
		}
		JSONObject jsontg = null;
		try {
			jsontg = (JSONObject) JSON.parse(json);
		} catch (Exception e) {
			AppException.json(e);
		}

		if (jsontg != null){
			// On a parsed reply, slot 0 gets the server status and slot 1 its reason, replacing
			// the defaults.
			int status = jsontg.getInteger("status");
			info[0]= status;
			info[1]= jsontg.getString("reason");
		}
		return info;
	}

	
	/**
	 * 获取话题详情的请求地址
	 * 
	 * @param cid
	 *            话题id
	 * @return 请求地址
	 */
	public static String getCommuDetialUrl(AppContext appContext, int pageIndex,
			int pageSize, int cid, String order) {
		// For cid 12 this starts as API_ROOT + "talk/12.do"; if building the query throws, that
		// bare path is returned.
		String url = Constants.API_ROOT + "talk/"+cid+".do";
		try {
			User curUser = TokenUtils.getUser();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("uid", curUser.getUserId());
			params.put("order", order);
			url = ApiClient._MakeURL(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			AppException.http(e);
		}
		return url;
	}

	

	/**
	 * 评论点赞
	 * 
	 * @param id
	 *            评论id
	 */
	public static String getFavorCommentUrl(AppContext appContext, int id) {
		// The rid is appended straight into the query string rather than through _MakeURL. The int
		// and String overloads build the same URL.
		User curUser = TokenUtils.getUser();
		return Constants.API_ROOT + "talk/comment/favour/" + id + ".do?rid="
				+ curUser.getRid();
	}

	public static String getFavorCommentUrl(String cid) {
		User curUser = TokenUtils.getUser();
		return Constants.API_ROOT + "talk/comment/favour/" + cid + ".do?rid="
				+ curUser.getRid();
	}

	/**
	 * 举报他人评论
	 * 
	 * @param id
	 *            话题id
	 */
	public static String getReportUrl(AppContext appContext, int id) {
		User curUser = TokenUtils.getUser();
		String url = Constants.API_ROOT + "pyapi/topic/report.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("topicId", id);
		params.put("uid", curUser.getUserId());
		params.put("rid", curUser.getRid());
		return ApiClient._MakeURL(url, params);
	}

	/**
	 * 删除话题
	 * 
	 * @param tid
	 *            话题id
	 */
	public static String getDeleteTopicUrl(AppContext appContext, int tid) {
		User curUser = TokenUtils.getUser();
		String url = Constants.API_ROOT + "talkdel.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		params.put("rid", curUser.getRid());
		return ApiClient._MakeURL(url, params);
	}
	
	/**
	 * 所有动态列表
	 * 
	 * @param ttype
	 * @param ctype
	 * @param pageIndex
	 *           页数
	 * @param pageSize
	 *            每页记录数
	 */
	public static String getNewCommuListUrl(Integer ttype, String ctype,
			Integer pageIndex, Integer pageSize) {
	// Passing null for myuid leaves the myuid parameter out of the query.
	return getNewCommuListUrl(ttype, ctype, pageIndex, pageSize, null);
	}
	/**
	 * 我的动态列表
	 * 
	 * @param ttype
	 * @param ctype
	 * @param pageIndex
	 *           页数
	 * @param pageSize
	 *            每页记录数
	 */
	public static String getMyNewCommuListUrl(Integer ttype,String ctype,
			Integer pageIndex, Integer pageSize) {
		// Same URL, with myuid set to the current user's id.
		return getNewCommuListUrl(ttype, ctype, pageIndex, pageSize,
				TokenUtils.getUser().getUserId());
	}
	public static String getNewCommuListUrl(Integer ttype, String ctype,
			Integer pageIndex, Integer pageSize, String myuid) {
		String url = Constants.API_ROOT + "pyapi/trips/list.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ttype", ttype);
		params.put("ctype", ctype);
		// The city comes from the location preference, defaulting to an empty string, and is
		// URL-encoded as UTF-8 before going into params. If encoding throws, city is left out.
		String city = AppContext.getInstance().getLocationPreference()
				.getString("USER_CURRENT_CITY", "");
		try {
			params.put("city", URLEncoder.encode(StringUtils.notNull(city),
					"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		if (myuid != null) {
			params.put("myuid", myuid);
		}
		return ApiClient._MakeURL(url, params);
	}
	
	/**
	 * 发表话题评论
	 * 
	 * @param comment
	 * @param files
	 */
	public static String postCommentToTopic(Comment comment,
			Map<String, File> files) {
	
		AppContext appContext=AppContext.getInstance();
		String url = Constants.API_ROOT + "pyapi/trips/comment.do";
		String rst = "";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tid", comment.getTid());
			params.put("content", comment.getContent());
			// cid is sent only when the comment carries a non-empty one.
			if (!StringUtils.isEmpty(comment.getCid())) {
				params.put("cid", comment.getCid());
			}
			User curUser = TokenUtils.getUser();
			params.put("uid", curUser.getUserId());
			rst = ApiClient._post(appContext, url, params, files);
		} catch (Exception e) {
			// Failures here are only printed, with no AppException report, and an empty string is
			// returned.
			e.printStackTrace();
		}
		return rst;
	}

}
