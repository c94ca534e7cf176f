package com.renvavo.zhima.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.bean.UserInfo;
import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.PayUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.location.GaoDeMapActivity;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.oplatform.ShareUtil;
import com.renvavo.zhima.oplatform.WXAuthorizationInfo;
import com.renvavo.zhima.ui.activity.FileDownloadActivity;
import com.renvavo.zhima.ui.activity.HorizontalImageViewerActivity;
import com.renvavo.zhima.ui.activity.ImageSelectorActivity;
import com.renvavo.zhima.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for web fragments; subclasses supply the page URL and may override the jsCall*
 * hooks or individual registrations.
 */
public abstract class WebModuleFunFragment extends WebModuleBaseFragment {
	/**
	 * These request codes tell onActivityResult which upload path a picked image takes; all four
	 * open the same ImageSelectorActivity.
	 */
	private static final int IMAGE_SELECTOR_REQUEST_AVATAR_CODE = 1;
	private static final int IMAGE_SELECTOR_REQUEST_IMAGE_CODE = 2;
	private static final int IMAGE_SELECTOR_REQUEST_CHILD_AVATAR_CODE = 3;
	private static final int IMAGE_SELECTOR_REQUEST_COMMON_IMAGE_CODE = 4;
	
	/**
	 * Main-thread handler for upload replies and the WeChat timeout. It is nulled in onDestroy,
	 * and postResultAfterImageUploaded checks it so that a late worker does not post.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One callback is shared by all four image flows, so a new image request replaces one that has
	 * not been answered yet.
	 */
	private CallBackFunction mJsCallBackImage = null;
	/**
	 * Request fields for the common upload, read later on the worker thread when the upload runs.
	 */
	private Map<String,String> mImageUploadParams = null;
	/**
	 * Upload result written on the pool thread and read in the runnable posted to the main thread;
	 * null or empty means failure.
	 */
	private String mImageUploadBack = null;
	/**
	 * The card values are saved and restored with instance state so they are still set if the
	 * fragment is recreated while the picker is open.
	 */
	private String mChildAvatarParamCardNo = null;
	private String mChildAvatarParamCardType = null;
	/**
	 * Kept so onActivityResult can forward picker and login results to UMeng.
	 */
	private UMShareAPI mShareAPI = null;
	/**
	 * The current WeChat timeout runnable; replaced on each new authorization and marked canceled
	 * when superseded or destroyed.
	 */
	private WXCancelListener mWXCancelListener = null;
	
	/**
	 * The cache key comes from the JSON itself, not from a fixed name, so the data must be a
	 * single key/value object that getKeyValueFromJson can read.
	 */
	public static void writeUserInfoToWebCache(Context c, String userinfo) {
		_writeWebCache(c, userinfo);
	}
	
	public static void deleteUserInfoFromWebCache(Context c) {
		deleteWebCache(c, "user");
	}
	
	/**
	 * Writes one key/value pair parsed from JSON. A missing pair or an empty key writes nothing
	 * and returns false, and a null value is stored as an empty string.
	 */
	private static boolean _writeWebCache(Context c, String data) {
		boolean written = false;
		Pair<String,String> pair = WebModuleBaseFragment.getKeyValueFromJson(data);
		if (pair != null) {
			String key = pair.first;
			String val = pair.second;
			if (key != null && !"".equals(key)) {
				if (val == null) { val = ""; }
				written = writeWebCache(c, key, val);
			}
		}
		return written;
	}
	
	/**
	 * The city comes from the cached "cityname" first, then from the last located city, and
	 * finally from "" so the result is never null; with an empty cache and no location the result
	 * is "".
	 */
	public static String getCityFromWebCache(Context c) {
		String city = readWebCache(c, "cityname");
		if (StringUtils.isEmpty(city)) {
			city = AppContext.getInstance().getLastCity();
		}
		if (city == null) {
			city = "";
		}
		return city;
	}
	
	/**
	 * Defaults to false; subclasses with a navigable web view override this.
	 */
	public boolean canGoBack() {
		return false;
	}
	
	/**
	 * Returning false here makes jsCallGoBack close the activity instead.
	 */
	public boolean goBack() {
		return false;
	}
	
	/**
	 * Hook for subclasses; the base has no page to reload.
	 */
	public void reloadWebPage() {
		//Nothing to do.
	}
	
	/**
	 * Reset to false in onDestroy so a reused instance does not carry it over.
	 */
	protected boolean needClearHistoryAfterPageFinished = false;
	
	public void reloadInitialWebPage() {
		//Nothing to do.
	}
	
    /**
     * Returns the stored "wifi" setting, or "" if none is stored.
     */
    public static String getNetSettingFromWebCache(Context c) {
        String state = readWebCache(c, "wifi");
        if (state == null) {
            state = "";
        }
        
        return state;
    }
    
    /**
     * true表示3,4g等情况，能下载；false表示，不能下载.
     */
    public static boolean downloadAllowedWhenMobileNetwork(Context c) {
        // Only the exact string "1" allows downloads; "0", "" or any other value returns false.
        String setting = getNetSettingFromWebCache(c);
        //State:1表示允许，0表示不允许，空表示不允许
        return "1".equals(setting);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		mJsCallBackImage = null;
		mImageUploadParams = null;
		mImageUploadBack = null;
		mChildAvatarParamCardNo = null;
		mChildAvatarParamCardType = null;
		mShareAPI = null;
		needClearHistoryAfterPageFinished = false;
		if (mWXCancelListener != null) {
			mWXCancelListener.canceled = true;
			mWXCancelListener.mJsCallWXAuthorize = null;
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// A missing key restores as "" rather than null.
			mChildAvatarParamCardNo = savedInstanceState.getString("mChildAvatarParamCardNo", "");
			mChildAvatarParamCardType = savedInstanceState.getString("mChildAvatarParamCardType", "");
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		// The card values are needed when the picker returns, possibly after the fragment has been
		// recreated.
		outState.putString("mChildAvatarParamCardNo", mChildAvatarParamCardNo);
		outState.putString("mChildAvatarParamCardType", mChildAvatarParamCardType);
    }
    
    @Override
    protected void onShow() {
		if (mWXCancelListener != null) {
			mHandler.postDelayed(mWXCancelListener, 6 * 1000);
		}
    }
	
	/**
	 * Binds every handler to the given view; a null view registers nothing. The JS-side names are
	 * set inside each registerJsCall_* method and can differ from the method names.
	 */
	protected void registerJsCall(BridgeWebView1 wv) {
		if (wv != null) {
			registerJsCall_goBack(wv);
			registerJsCall_quit(wv);
			registerJsCall_login(wv);
			registerJsCall_logout(wv);
			registerJsCall_GetLocaction(wv);
			registerJsCall_updateAvatar(wv);//用户头像
			registerJsCall_updateChildAvatar(wv);//孩子头像
			registerJsCall_getImage(wv);//通用图片上传
			registerJsCall_uploadImageCommon(wv);//通用图片上传
			registerJsCall_cache(wv);
			registerJsCall_recache(wv);
			registerJsCall_delCache(wv);
			registerJsCall_delAllCache(wv);
			registerJsCall_showProgress(wv);
			registerJsCall_hideProgress(wv);
			registerJsCall_callPhone(wv);
			registerJsCall_showMap(wv);
			registerJsCall_authorize(wv);
			registerJsCall_alipay(wv);
			registerJsCall_wxpay(wv);
			registerJsCall_showSharePage(wv);
			registerJsCall_gotoAppMarket(wv);
			registerJsCall_getAppInfo(wv);
			registerJsCall_downloadSmallFileAndShow(wv);
			registerJsCall_downloadPdfFileAndShow(wv);
			registerJsCall_hideBottomBar(wv);
			registerJsCall_showBottomBar(wv);
			registerJsCall_clearCahce(wv);
			registerJsCall_updateNickname(wv);//修改昵称
			registerJsCall_showTabPage(wv);
			registerJsCall_pushPage(wv);
			registerJsCall_fileQueue(wv);
			registerJsCall_photoBrowser(wv);
		}
	}
	
	/**
	 * Each concrete subclass supplies its page URL.
	 */
	protected abstract String getUrl();
	
	/**
	 * 位置信息，包括高德地图获取的位置（lat,lng,city）和缓存的城市（cachecity）
	 */
	protected String getLocation() {
		// The coordinates are turned into strings with ""+value, so a null Float is sent as
		// "null". The cached city defaults to "", while the located city is passed as returned.
		Log.e("WMFF", "getLocation()-0");
		Float lat = AppContext.getInstance().getLastLatitude();
		Float lng = AppContext.getInstance().getLastLongitude();
		String city = AppContext.getInstance().getLastCity();
		String cachecity = readWebCache(mContext, "cityname");
		if (cachecity == null) {
			cachecity = "";
		}
		Log.e("WMFF", "getLocation()-1 lat:" + lat + " lng:" + lng 
				+ " city:" + city + " cachecity:" + cachecity);
		// For example, lat 31.2 becomes "31.2", and the four fields are wrapped by
		// formatSuccessJsonString.
		String json = WebModuleBaseFragment.getJsonFromKeyValue("lat", ""+lat, 
				"lng", ""+lng, "city", city, "cachecity", cachecity);
		return WebModuleBaseFragment.formatSuccessJsonString(json);
	}
	
	protected void startMapActivity(String json) {
		// Without map permissions only a tip is shown, and the page receives no reply.
		if (!grantGaoDeMapPermissions()) {
			showPermissionsTip();
		} else {
			JSONObject resultObj = WebModuleBaseFragment.getJSONObj(json);
			if (resultObj != null) {
				Double lat = Double.valueOf(0);
				Double lng = Double.valueOf(0);
				// Expects lat, lng, addr and title in the JSON. A JSONException while reading them
				// skips opening the map without any reply.
				try {
					lat = resultObj.getDouble("lat");
					lng = resultObj.getDouble("lng");
					String addr = resultObj.getString("addr");
					String title = resultObj.getString("title");
					
					Intent intent = new Intent(mContext, GaoDeMapActivity.class);
					// REORDER_TO_FRONT brings an existing map activity forward instead of stacking
					// a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.putExtra("address", addr);
					intent.putExtra("title", title);
					startActivity(intent);
				}catch (JSONException e) {
					
				}
				
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// UMeng gets every result first so its login flow can finish; the image handling below
		// only reacts to the four picker codes.
		super.onActivityResult(requestCode, resultCode, data);
		// for umeng
		if(mShareAPI!=null) {mShareAPI.onActivityResult(requestCode, resultCode, data);}
		// for image selector
		if (requestCode == IMAGE_SELECTOR_REQUEST_AVATAR_CODE || requestCode == IMAGE_SELECTOR_REQUEST_IMAGE_CODE 
				|| requestCode == IMAGE_SELECTOR_REQUEST_CHILD_AVATAR_CODE || requestCode == IMAGE_SELECTOR_REQUEST_COMMON_IMAGE_CODE) {
			// A null intent or an unresolvable path both answer the pending callback with code "1"
			// ("image selection not finished").
			String errret = WebModuleBaseFragment.formatErrorJsonString("1", "图片选择未完成");
			if (data == null) {
				if (mJsCallBackImage != null) { mJsCallBackImage.onCallBack(errret); }
			} else {
				Uri uri = data.getData();
				String imgpath = getFilePathByUri(uri);
				if (StringUtils.isEmpty(imgpath)) { 
					if (mJsCallBackImage != null) { mJsCallBackImage.onCallBack(errret); }
				} else {
					// The request code chosen when the picker was started decides which upload
					// runs, so the code and the stored state, such as card values or params, must
					// belong to the same request.
					if (requestCode == IMAGE_SELECTOR_REQUEST_IMAGE_CODE) {
						_uploadImage(new File(imgpath));
					} else if (requestCode == IMAGE_SELECTOR_REQUEST_AVATAR_CODE) {
						_updateAvatar(new File(imgpath));		
					} else if (requestCode == IMAGE_SELECTOR_REQUEST_CHILD_AVATAR_CODE) {
						_updateChildAvatar(new File(imgpath));
					} else if (requestCode == IMAGE_SELECTOR_REQUEST_COMMON_IMAGE_CODE) {
						_uploadImageCommon(new File(imgpath));
					}
				}
			}
		}
	}
	
	protected void uploadImageCommon(String params, CallBackFunction jsCallBackImage) {
		// The JSON params become a map, and the picker opens only when that map has at least one
		// entry; otherwise the page gets no reply.
		if (!grantCameraPermissions()) {
			showPermissionsTip();
		} else {
			JSONObject json = WebModuleBaseFragment.getJSONObj(params);
			mImageUploadParams = WebModuleBaseFragment.getMapFromJson(json);
			if (mImageUploadParams != null && mImageUploadParams.size() > 0) {
				mJsCallBackImage = jsCallBackImage;
				Intent i = new Intent(mContext, ImageSelectorActivity.class);
				startActivityForResult(i, IMAGE_SELECTOR_REQUEST_COMMON_IMAGE_CODE); 
			}
		}
	}
	
	protected void updateAvatar(CallBackFunction jsCallBackAvatarImage) {
		// With permission denied, the callback is not stored and only a tip is shown.
		if (!grantCameraPermissions()) {
			showPermissionsTip();
		} else {
			mJsCallBackImage = jsCallBackAvatarImage;
			Intent i = new Intent(mContext, ImageSelectorActivity.class);
			startActivityForResult(i, IMAGE_SELECTOR_REQUEST_AVATAR_CODE);
		}
	}

	protected void updateChildAvatar(CallBackFunction jsCallBackChildAvatarImage, String cardNo, String cardType) {
		// The card values are stored before the picker opens because the upload reads them after
		// the result returns.
		if (!grantCameraPermissions()) {
			showPermissionsTip();
		} else {
			mJsCallBackImage = jsCallBackChildAvatarImage;
			mChildAvatarParamCardNo = cardNo;
			mChildAvatarParamCardType = cardType;
			Intent i = new Intent(mContext, ImageSelectorActivity.class);
			startActivityForResult(i, IMAGE_SELECTOR_REQUEST_CHILD_AVATAR_CODE);
		}
	}
	
	protected void uploadImage(CallBackFunction jsCallBackAvatarImage) {
		// Same flow as updateAvatar, but the picked file goes to UserApi.uploadImage.
		if (!grantCameraPermissions()) {
			showPermissionsTip();
		} else {
			mJsCallBackImage = jsCallBackAvatarImage;
			Intent i = new Intent(mContext, ImageSelectorActivity.class);
			startActivityForResult(i, IMAGE_SELECTOR_REQUEST_IMAGE_CODE);
		}
	}

	/**
	 * The progress dialog is shown on the caller's thread before the task is queued. The worker
	 * sets mImageUploadBack and then hands off to postResultAfterImageUploaded, and a null file
	 * leaves the result null, which is reported as failure.
	 */
	private void _updateAvatar(final File imageFile) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				mImageUploadBack = null;
				if (imageFile != null) {
					mImageUploadBack = UserApi.updateAvatar(AppContext.getInstance(), imageFile);
				}
				postResultAfterImageUploaded();
			}
		};
		showProgressDialog(true, "");
		MyThreadPool.getInstance().execute(task);
	}
	
	/**
	 * The card values are read when the worker runs, not when the task is created.
	 */
	private void _updateChildAvatar(final File imageFile) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				mImageUploadBack = null;
				if (imageFile != null) {
					mImageUploadBack = UserApi.updateChildAvatar(AppContext.getInstance(),
							imageFile, mChildAvatarParamCardNo, mChildAvatarParamCardType);
				}
				postResultAfterImageUploaded();
			}
		};
		showProgressDialog(true, "");
		MyThreadPool.getInstance().execute(task);
	}
	
	/**
	 * Generic image upload; the result string is returned to the page as the image URL.
	 */
	private void _uploadImage(final File imageFile) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				mImageUploadBack = null;
				if (imageFile != null) {
					mImageUploadBack = UserApi.uploadImage(AppContext.getInstance(), imageFile);
				}
				postResultAfterImageUploaded();
			}
		};
		showProgressDialog(true, "");
		MyThreadPool.getInstance().execute(task);
	}
	
	/**
	 * Sends the params stored by uploadImageCommon along with the file.
	 */
	private void _uploadImageCommon(final File imageFile) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				mImageUploadBack = null;
				if (imageFile != null) {
					mImageUploadBack = UserApi.uploadImageCommon(mImageUploadParams, imageFile);
				}
				postResultAfterImageUploaded();
			}
		};
		showProgressDialog(true, "");
		MyThreadPool.getInstance().execute(task);
	}
	
	/**
	 * Called on the worker thread, it answers the page on the main thread. An empty result gives
	 * error code "1" ("image upload failed"); otherwise {"imageurl": url} is wrapped as success,
	 * and the dialog is hidden in both cases.
	 */
	private void postResultAfterImageUploaded() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mJsCallBackImage != null) {
					if (StringUtils.isEmpty(mImageUploadBack)) {
						String ret = WebModuleBaseFragment.formatErrorJsonString("1", "图片上传失败");
						mJsCallBackImage.onCallBack(ret);
					} else {
						String tmp = WebModuleBaseFragment.getJsonFromKeyValue("imageurl", mImageUploadBack);
						String ret = WebModuleBaseFragment.formatSuccessJsonString(tmp);
						mJsCallBackImage.onCallBack(ret);
					}
				}
				showProgressDialog(false, "");
			}};
		// A local copy is taken so that the null check and the post use the same reference even if
		// onDestroy clears the field in between.
		Handler handler = mHandler;
		if (handler != null) { handler.post(runnable); }
	}
	
	/**
	 * A URI with no scheme or a file scheme yields its path directly. A content URI is looked up
	 * in MediaStore, taking the DATA column of the first row, and any other scheme returns null.
	 */
	private String getFilePathByUri(Uri uri) {
		String path = null;
		if (uri != null && !"".equals(uri)) {
			String scheme = uri.getScheme();
			if (scheme == null) {
				path = uri.getPath();
			}else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				path = uri.getPath();
			}else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (index > -1){
							path = cursor.getString(index);
						}
					}
					// Closed whenever the query returned a cursor, whether or not a row was found.
					cursor.close();
				}
			}
		}
		return path;
	}
	
	/**
	 * Two stages: doOauthVerify logs in, and on success getPlatformInfo fetches the user profile.
	 * Each final branch answers the page once and clears the timeout listener's callback so it
	 * cannot send a second reply. A null callback does nothing.
	 */
	protected void doWXAuthorize(final CallBackFunction jsCallWXAuthorize) {
		if (jsCallWXAuthorize != null) {
			Log.e("WMFF.java", "doWXAuthorize() - 0");
			final String errorFail = WebModuleBaseFragment.formatErrorJsonString("1", "登录失败");
			final String errorFail_NoWX = WebModuleBaseFragment.formatErrorJsonString("1", "登录失败，请确认是否安装微信客户端");
			final String errorCancel = WebModuleBaseFragment.formatErrorJsonString("1", "登录取消");

			mShareAPI = UMShareAPI.get(mContext);
			final SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
			
			// If WeChat is not installed, the page is told at once and no listener or timeout is
			// set up.
			if (!mShareAPI.isInstall(mContext, platform)) {
				jsCallWXAuthorize.onCallBack(errorFail_NoWX);
				return;
			}

			Log.e("WMFF.java", "doWXAuthorize() - 1");
			final UMAuthListener umAuthListener = new UMAuthListener() {
				@Override 
	            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) { 
					Log.e("WMFF.java", "wxauth onComplete() - 0");
					// onDestroy may have nulled the field while the login was in progress, so it
					// is fetched again before use.
					if (mShareAPI == null) {
						Log.e("WMFF.java", "wxauth onComplete() - 00");
						mShareAPI = UMShareAPI.get(mContext);
					}
					Log.e("WMFF.java", "wxauth onComplete() - 1");
					if (mShareAPI == null) {
						if (jsCallWXAuthorize != null) {
							jsCallWXAuthorize.onCallBack(errorFail);
							if (mWXCancelListener != null) { mWXCancelListener.mJsCallWXAuthorize = null; }
						}
					} else {
						Log.e("WMFF.java", "wxauth onComplete() - 2");
						mShareAPI.getPlatformInfo(mContext, platform, new UMAuthListener(){

							@Override
							public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
								Log.e("WMFF.java", "wxuserinfo onComplete() - 0");
								if (jsCallWXAuthorize != null) {
									Log.e("WMFF.java", "wxuserinfo onComplete() - 1");
									WXAuthorizationInfo userinfo = new WXAuthorizationInfo(map);
									Float lat = AppContext.getInstance().getLastLatitude();
									Float lng = AppContext.getInstance().getLastLongitude();
									// Builds the login payload from the WeChat profile plus
									// location, channel and version. serviceUid and accesstoken
									// are always sent empty.
									String json = WebModuleBaseFragment.getJsonFromKeyValue("platname", "weixin"
											, "unionId", userinfo.unionid, "serviceUid", ""
											, "accesstoken", "", "nickname", userinfo.nickname
											, "headerimageurl", userinfo.headimgurl
											, "lat", lat.toString(), "lng", lng.toString()
											, "channel", CommonUtils.getAppChannelNameDefinedInUmeng(mContext)
											, "version", CommonUtils.getAppVersionName(mContext));
									json = WebModuleBaseFragment.formatSuccessJsonString(json);
									jsCallWXAuthorize.onCallBack(json);
									if (mWXCancelListener != null) { mWXCancelListener.mJsCallWXAuthorize = null; }
								}
							}

							@Override
							public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
								Log.e("WMFF.java", "wxuserinfo onError()");
								if (jsCallWXAuthorize != null) {
									jsCallWXAuthorize.onCallBack(errorFail);
									if (mWXCancelListener != null) { mWXCancelListener.mJsCallWXAuthorize = null; }
								}
							}

							@Override
							public void onCancel(SHARE_MEDIA share_media, int i) {
								Log.e("WMFF.java", "wxuserinfo onCancel()");
								if (jsCallWXAuthorize != null) {
									jsCallWXAuthorize.onCallBack(errorCancel);
									if (mWXCancelListener != null) { mWXCancelListener.mJsCallWXAuthorize = null; }
								}
							}});
	                }
				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					Log.e("WMFF.java", "wxauth onError()");
					if (jsCallWXAuthorize != null) {
						jsCallWXAuthorize.onCallBack(errorFail);
						if (mWXCancelListener != null) { mWXCancelListener.mJsCallWXAuthorize = null; }
					}
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					Log.e("WMFF.java", "wxauth onCancel()");
					if (jsCallWXAuthorize != null) { 
						jsCallWXAuthorize.onCallBack(errorCancel);
						if (mWXCancelListener != null) { mWXCancelListener.mJsCallWXAuthorize = null; }
					}
				}
			};

			Log.e("WMFF.java", "doWXAuthorize() - 2");
			// The earlier listener is marked canceled so its queued timeout does nothing. The new
			// one is only posted later, from onShow.
			if (mWXCancelListener != null) { mWXCancelListener.canceled = true; }
			mWXCancelListener = new WXCancelListener();
			mWXCancelListener.mJsCallWXAuthorize = jsCallWXAuthorize;
			mShareAPI.doOauthVerify(mContext, platform, umAuthListener);
		}
	}
	
	/**
	 * Only "weixin" is handled; any other type gets no reply.
	 */
	protected void doThirdPartAuthorize(String type, CallBackFunction jsCallThirdPartAuthorize) {
		if ("weixin".equals(type)) {
			doWXAuthorize(jsCallThirdPartAuthorize);
		}
	}
	
	protected void showSharePage(String params) {
		// Reads title, msg, imageurl and url from the JSON; unparsable params share nothing.
		JSONObject json = WebModuleBaseFragment.getJSONObj(params);
		if (json != null) {
			String shareTitle = json.getString("title");
			String shareText = json.getString("msg");
			String shareImage = json.getString("imageurl");
			String shareUrl = json.getString("url");
			ShareUtil.share(mContext, shareImage, shareTitle, shareText, shareUrl);
		}
	}
	
	/**
	 * Turns a PayUtil result into the page's JSON reply. Pay type 0 reads the Alipay order and
	 * type 1 reads the WeChat order, and any other case leaves the order ID "".
	 */
	private class PayBackListener implements PayUtil.IPayListener {
		private CallBackFunction jsCallPayBack = null;
		public PayBackListener(CallBackFunction jsCallPayBack) {
			this.jsCallPayBack = jsCallPayBack;
		}
		
		@Override
		public void onPay(int status, String msg, PayUtil pu) {
			if (jsCallPayBack != null) {
				String oderid = "";
				if (pu != null && pu.getAliPayOrderInfo() != null && 0 == pu.getPayType()) {
					oderid = pu.getAliPayOrderInfo().mOrderID;
				}else if (pu != null && pu.getWXPayOrderInfo() != null && 1 == pu.getPayType()) {
					oderid = pu.getWXPayOrderInfo().mOrderId;
				}
				if (oderid == null) { oderid = ""; }
				
				String result = "";
				// Status 0 is success with {"orderid": id}. A non-zero status without an ID
				// becomes an error that uses the status as its code. A non-zero status with an ID
				// is wrapped by formatSuccessJsonString with code "10"; for example, status 2 with
				// ID "A1" gives code "10", msg, {"orderid":"A1"}.
				if (status == 0) {
					String tmp = WebModuleBaseFragment.getJsonFromKeyValue("orderid", oderid);
					result = WebModuleBaseFragment.formatSuccessJsonString(tmp);
					
				}else {
					if (oderid == null || "".equals(oderid)) {
						result = WebModuleBaseFragment.formatErrorJsonString(""+status, msg);
					}else {
						String tmp = WebModuleBaseFragment.getJsonFromKeyValue("orderid", oderid);
						//支付未成功但已有订单号，错误码统一为10
						result = WebModuleBaseFragment.formatSuccessJsonString("10", msg, tmp);
					}
				}
				jsCallPayBack.onCallBack(result);
			}
		}

		@Override
		public void onPayProgress(boolean isPaying) {
			if (isPaying) {
				showProgressDialog(true, "");
			} else {
				showProgressDialog(false, "");
			}
		}
	}
	
	protected void doPay(int type, String params, CallBackFunction jsCallDoAlipay) {
		// Type 0 is used by doAlipay and type 1 by doWXPay. If the params give no map, nothing is
		// paid and no reply is sent.
		JSONObject json = WebModuleBaseFragment.getJSONObj(params);
		Map<String,String> map = WebModuleBaseFragment.getMapFromJson(json);
		if (map != null) {
			PayUtil.doPay(type, mContext, map, new PayBackListener(jsCallDoAlipay));
		}
	}
	
	/**
	 * Delayed runnable that reports an unfinished WeChat login. It replies at most once, because
	 * it clears its callback after replying, and does nothing once canceled or after an auth
	 * result has cleared the callback.
	 */
	private class WXCancelListener implements Runnable {
		public boolean canceled = false;
		private CallBackFunction mJsCallWXAuthorize = null;
		@Override
		public void run() {
			Log.e("WMFF.java", "WXCancelListener - 0");
			if (mJsCallWXAuthorize != null && !canceled) {
				Log.e("WMFF.java", "WXCancelListener - 1");
				String errorFail = WebModuleBaseFragment.formatErrorJsonString("1", "登录未完成");
				mJsCallWXAuthorize.onCallBack(errorFail);
				mJsCallWXAuthorize = null;
			}
		}
	}
	
	protected void jsCallGoBack(String data, CallBackFunction function) {
		// With the default goBack returning false, this always closes the activity.
		if (!goBack()) {
			jsCallQuit(data, function);
		}
	}
	
	protected void jsCallQuit(String data, CallBackFunction function) {
		// Closes the host activity; data and callback are ignored.
		getActivity().finish();
	}
	
	protected void jsCallLogin(String data, CallBackFunction function) {
		// The raw bridge data is handed to UserInfo.login unparsed.
		UserInfo.login(data, mContext);
	}
	
	protected void jsCallLogout(String data, CallBackFunction function) {
		// MainActivity.reset follows logout so the main screen drops state that belongs to the old
		// user.
		UserInfo.logout(mContext);
		MainActivity.reset();
	}
	
	/**
	 * Empty hook for subclasses that own a bottom bar.
	 */
	protected void jsCallShowBottomBar(String data, CallBackFunction function) {
		//Nothing
	}
	
	protected void jsCallHideBottomBar(String data, CallBackFunction function) {
	    //Nothing
	}
	
	protected void jsCallCache(String data, CallBackFunction function) {
		// Stores one key/value pair from the page; no reply is sent.
		_writeWebCache(mContext, data);
	}
	
	/**
	 * Empty hook; subclasses decide what clearing means.
	 */
	protected void jsCallClearCache(String data, CallBackFunction function) {
		//Nothing
	}
	
	//json fomrat: [] or ["http://file1.apk", "http://file2.apk"]
	protected void jsCallFileQueue(String data, CallBackFunction function) {
		List<String> ret = null;
		String tmp = data;
		if (tmp != null && tmp.length() > 0) {
			tmp = tmp.replace("[", "");
			tmp = tmp.replace("]", "");
			tmp = tmp.replace("\"", "");
			tmp = tmp.replace("\\", "");
			String[] arr = tmp.split(",");
			if (arr != null && arr.length > 0) {
				ret = new ArrayList<String>(Arrays.asList(arr));
			}
		}
		FileDownloadActivity.startMe(this, getActivity(), ret);
	}
	
	protected void jsCallPhotoBrowser(String data, CallBackFunction function) {
		Map<String,String> map = WebModuleBaseFragment.getMapFromJson(WebModuleBaseFragment.getJSONObj(data));
		if (map != null) {
			// The index falls back to 0 when "index" is missing or not a number, because parseInt
			// throws and the exception is swallowed.
			int index = 0;
			try {
				String _index = map.get("index");
				index = Integer.parseInt(_index);
			}catch (Exception e) {
				
			}
			
			List<String> ret = null;
			// "pics" is parsed like the file queue; for example, ["a.jpg","b.jpg"] gives [a.jpg,
			// b.jpg]. A missing value passes a null list to the viewer.
			String tmp = map.get("pics");
			if (tmp != null && tmp.length() > 0) {
				tmp = tmp.replace("[", "");
				tmp = tmp.replace("]", "");
				tmp = tmp.replace("\"", "");
				tmp = tmp.replace("\\", "");
				String[] arr = tmp.split(",");
				if (arr != null && arr.length > 0) {
					ret = new ArrayList<String>(arr.length);
					Collections.addAll(ret, arr);
				}
			}
			HorizontalImageViewerActivity.startMe(this, getActivity(), ret, index);
		}
	}
	
	protected void registerJsCall_goBack(BridgeWebView1 wv) {
		wv.registerHandler("goBack", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallGoBack(data, function);
			}});
	}
	
	protected void registerJsCall_quit(BridgeWebView1 wv) {
		wv.registerHandler("quit", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallQuit(data, function);
			}});
	}
	
	protected void registerJsCall_login(BridgeWebView1 wv) {
		wv.registerHandler("login", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallLogin(data, function);
			}});
	}
	
	protected void registerJsCall_logout(BridgeWebView1 wv) {
		wv.registerHandler("logout", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallLogout(data, function);
			}});
	}
	
	protected void registerJsCall_GetLocaction(BridgeWebView1 wv) {
		// Bound as "getLocation" and answered synchronously with the location JSON.
		wv.registerHandler("getLocation", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				String loc = getLocation();
				Log.e("WMFF", "Call Java getLocation loc:" + loc);
				if (function != null) { function.onCallBack(loc); }
			}});
	}

	protected void registerJsCall_updateAvatar(BridgeWebView1 wv) { //用户头像
	    // Bound as "getAvatar"; the reply arrives only after the picker and the upload finish.
	    wv.registerHandler("getAvatar", new BridgeHandler() {
	        @Override
	        public void handler(String data, CallBackFunction function) {
	            updateAvatar(function);
	        }});
	}
	
	protected void registerJsCall_updateChildAvatar(BridgeWebView1 wv) { //孩子头像
		// Both cardNo and cardType must be non-empty; otherwise the request is dropped with no
		// reply.
		wv.registerHandler("getChildAvatar", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Map<String,String> map = WebModuleBaseFragment.getMapFromJson(WebModuleBaseFragment.getJSONObj(data));
				if (map != null) {
					String cardNo = map.get("cardNo");
					String cardType = map.get("cardType");
					if (!StringUtils.isEmpty(cardNo) && !StringUtils.isEmpty(cardType)) {
						updateChildAvatar(function, cardNo, cardType);
					}
				}
			}});
	}
	
	protected void registerJsCall_getImage(BridgeWebView1 wv) { //通用图片上传
		// "getImage" takes no params, unlike "uploadImg", which needs request fields.
		wv.registerHandler("getImage", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				uploadImage(function);
			}});
	}
	
	protected void registerJsCall_uploadImageCommon(BridgeWebView1 wv) { //通用图片上传
		// The raw data must be a non-empty JSON object, or the picker never opens.
		wv.registerHandler("uploadImg", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				uploadImageCommon(data, function);
			}});
	}
	
	protected void registerJsCall_cache(BridgeWebView1 wv) {
		wv.registerHandler("cache", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.e("WMFF", "Call java cache data:" + data);
				jsCallCache(data, function);
			}});
	}
	
	protected void registerJsCall_recache(BridgeWebView1 wv) {
		// Replies with the default error unless readConf returns a non-empty value for "key", in
		// which case the value itself is wrapped as success.
		wv.registerHandler("recache", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.e("WMFF", "Call java recache-0 data:" + data);
				if (function != null) {
					String ret = WebModuleBaseFragment.formatErrorJsonString();
					Map<String,String> map = WebModuleBaseFragment.getMapFromJson(WebModuleBaseFragment.getJSONObj(data));
					if (map != null) {
						String key = map.get("key");
						if (key != null && !"".equals(key)) {
							String val = readConf(key);
							if (val != null && !"".equals(val)) {
								ret = WebModuleBaseFragment.formatSuccessJsonString(val);
							}
						}
					}
					Log.e("WMFF", "Call java recache-1 val:" + ret);
					function.onCallBack(ret);
				}
			}});
	}
	
	protected void registerJsCall_delCache(BridgeWebView1 wv) {
		// Removes one stored entry by "key"; an empty key does nothing and no reply is sent.
		wv.registerHandler("delcache", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Map<String,String> map = WebModuleBaseFragment.getMapFromJson(WebModuleBaseFragment.getJSONObj(data));
				if (map != null) {
					String key = map.get("key");
					if (key != null && !"".equals(key)) {
						deleteConf(key);
					}
				}
			}});
	}
	
	protected void registerJsCall_delAllCache(BridgeWebView1 wv) {
		// Clears all stored entries, whatever the data contains.
		wv.registerHandler("delallcache", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				deleteAllConf();
			}});
	}
	
	protected void registerJsCall_showProgress(BridgeWebView1 wv) {
		// A null message is passed, unlike the "" used by the upload flows.
		wv.registerHandler("showNativeProgressDialog", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				showProgressDialog(true, null);
			}
		});
	}
	
	protected void registerJsCall_hideProgress(BridgeWebView1 wv) {
		wv.registerHandler("hideNativeProgressDialog", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				showProgressDialog(false, null);
			}
		});
	}
	
	protected void registerJsCall_callPhone(BridgeWebView1 wv) {
		wv.registerHandler("callPhone", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// The phone number is the key of the single JSON pair, not its value.
				Pair<String,String> pair = WebModuleBaseFragment.getKeyValueFromJson(data);
				if (pair != null && pair.first != null && !"".equals(pair.first)) {
					callPhone(pair.first);
				}
			}});
	}
	
	protected void registerJsCall_showMap(BridgeWebView1 wv) {
		wv.registerHandler("showMap", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				startMapActivity(data);
			}});
	}
	
	protected void registerJsCall_authorize(BridgeWebView1 wv) {
		// The platform name is the key of the pair. A missing pair or an empty key is answered
		// with error "1" ("verification failed").
		wv.registerHandler("doThirdPartAuthorize", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (function != null) {
					String errorjson = WebModuleBaseFragment.formatErrorJsonString("1", "验证失败");
					Pair<String,String> pair = WebModuleBaseFragment.getKeyValueFromJson(data);
					if (pair == null) {
						function.onCallBack(errorjson);
					}else if (pair.first == null || "".equals(pair.first)) {
						function.onCallBack(errorjson);
					}else {
						doThirdPartAuthorize(pair.first, function);
					}
				}
			}});
	}
	
	protected void registerJsCall_alipay(BridgeWebView1 wv) {
		// Pay type 0 is the Alipay path in PayBackListener.
		wv.registerHandler("doAlipay", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				doPay(0, data, function);
			}});
	}
	
	protected void registerJsCall_wxpay(BridgeWebView1 wv) {
		// Pay type 1 is the WeChat path in PayBackListener.
		wv.registerHandler("doWXPay", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				doPay(1, data, function);
			}});
	}
	
	protected void registerJsCall_showSharePage(BridgeWebView1 wv) {
		wv.registerHandler("showSharePage", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// No reply is sent to the page for sharing.
				showSharePage(data);
			}});
	}
	
	protected void registerJsCall_clearCahce(BridgeWebView1 wv) {
		// The JS name "clearCache" reaches jsCallClearCache, which is a no-op in this base.
		wv.registerHandler("clearCache", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.e("WMFF", "Call Java clearCache");
				jsCallClearCache(data, function);
			}});
	}
	
	protected void registerJsCall_updateNickname(BridgeWebView1 wv) { //修改昵称
	    wv.registerHandler("updateNickName", new BridgeHandler() {
	        @Override
	        public void handler(String data, CallBackFunction function) {
	            // The raw data goes to UserInfo.modifyNickname without parsing.
	            UserInfo.modifyNickname(mContext, data);
	        }});
	}
	
	protected void registerJsCall_gotoAppMarket(BridgeWebView1 wv) {
	    wv.registerHandler("gotoAppMarket", new BridgeHandler() {
	        @Override
	        public void handler(String data, CallBackFunction function) {
	            gotoAppMarket();
	        }});
	}
	
	protected void registerJsCall_getAppInfo(BridgeWebView1 wv) {
		// "isWxInstalled" is always the string "true" and is not checked; "version" carries the
		// version name.
		wv.registerHandler("getAppInfo", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (function != null) {
					String json = "";
					String versionCode = CommonUtils.getAppVersionName(mContext);
					json = WebModuleBaseFragment.getJsonFromKeyValue("version", versionCode,
							"isWxInstalled", "true");
					json = WebModuleBaseFragment.formatSuccessJsonString(json);
					function.onCallBack(json);
				}
			}});
	}

    protected void registerJsCall_downloadSmallFileAndShow(BridgeWebView1 wv) {
        wv.registerHandler("showFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Both "url" and "mimetype" come from the page; either may be null if missing.
                Map<String,String> map = WebModuleBaseFragment.getMapFromJson(WebModuleBaseFragment.getJSONObj(data));
                if (map != null) {
                    String url = map.get("url");
                    String mime = map.get("mimetype");
                    downloadSmallFileAndShow(url, mime);
                }
            }});
    }
	
    protected void registerJsCall_downloadPdfFileAndShow(BridgeWebView1 wv) {
        // Same as "showFile", but the MIME type is fixed to PDF.
        wv.registerHandler("showPdfFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String,String> map = WebModuleBaseFragment.getMapFromJson(WebModuleBaseFragment.getJSONObj(data));
                if (map != null) {
                    String url = map.get("url");
                    String mime = "application/pdf";
                    downloadSmallFileAndShow(url, mime);
                }
            }});
    }
	
	protected void registerJsCall_showBottomBar(BridgeWebView1 wv) {
		// The JS names "showToolbar" and "hideToolbar" map to the bottom-bar hooks, which do
		// nothing in this base.
		wv.registerHandler("showToolbar", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallShowBottomBar(data, function);
			}});
	}
	
	protected void registerJsCall_hideBottomBar(BridgeWebView1 wv) {
		wv.registerHandler("hideToolbar", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallHideBottomBar(data, function);
			}});
	}
	
	protected void registerJsCall_showTabPage(BridgeWebView1 wv) {
		// "getToolbarPage" passes the raw data straight to MainActivity.showTabPage.
		wv.registerHandler("getToolbarPage", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				MainActivity.showTabPage(data);
			}});
	}
	
	protected void registerJsCall_pushPage(BridgeWebView1 wv) {
		// Only "url" is used, and it opens outside this web view through openUrlWithOtherBrowser.
		wv.registerHandler("pushPage", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Map<String,String> map = WebModuleBaseFragment.getMapFromJson(WebModuleBaseFragment.getJSONObj(data));
				if (map != null) {
					String title = map.get("title");
					String url = map.get("url");
					openUrlWithOtherBrowser(url);
				}
			}});
	}
	
	protected void registerJsCall_fileQueue(BridgeWebView1 wv) {
		// The JSON-like list of URLs is parsed in jsCallFileQueue and passed to the download
		// screen.
		wv.registerHandler("fileQueue", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallFileQueue(data, function);
			}});
	}
	
	protected void registerJsCall_photoBrowser(BridgeWebView1 wv) {
		// Expects "index" and "pics" in the data, parsed by jsCallPhotoBrowser.
		wv.registerHandler("photoBrowser", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				jsCallPhotoBrowser(data, function);
			}});
	}
}
