/*
 * Base screen for sharing to WeChat Moments, WeChat friends, QZone, QQ, SMS and Sina Weibo through
 * ShareSDK. onCreate starts the SDK, then copies the title, text, image, link, aid and action type
 * from the Intent extras. Subclasses call one share method per platform, and each method writes
 * platform settings into the shared map before building its parameters. The activity listens to
 * every share itself, showing a toast for each outcome. After a success it also sends an action
 * request to the server when an aid is present.
 */
package com.renvavo.zhima.oplatform;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;

import java.util.HashMap;

public class ShareBaseActivity extends BaseActivity implements PlatformActionListener{
    /**
     * These keys must match the extras written by OplatformUtil when it starts the share screens.
     */
    public static final String KEY_TITLE = "shareTitle";
    public static final String KEY_TEXT = "shareText";
    public static final String KEY_IMAGE = "shareImage";
    public static final String KEY_URL = "shareUrl";
    public static final String KEY_AID = "shareAid";
    public static final String KEY_ACTIONTYPE = "actionType";

    protected Activity activity;
    public String shareTitle = "";
    public String shareText = "";
    public String shareImage;
    public String shareUrl;
    public String shareAid;
    /**
     * Read only when a successful share is reported to the server.
     */
    private int actionType;
    /**
     * Platform settings passed to setPlatformDevInfo. The map is reused across shares, so the
     * caller clears it before each one.
     */
    public HashMap<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started before initData and before any share method runs, started again in
        // onResume, and stopped in onDestroy.
        OplatformUtil.initShareSDK(this);
        activity = this;
        map = new HashMap<String, Object>();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OplatformUtil.initShareSDK(this);
    }

    @Override
    protected void onDestroy() {
        OplatformUtil.stopShareSDK(this);
        super.onDestroy();
    }

    private void initData() {
        // getExtras returns null when the Intent carries no extras, and the next line would then
        // throw, so this screen must be started with a bundle.
        Bundle bundle = getIntent().getExtras();
        shareTitle = bundle.getString(KEY_TITLE);
        shareText = bundle.getString(KEY_TEXT);
        shareImage = bundle.getString(KEY_IMAGE);
        // A null or empty image falls back to the app logo.
        if (TextUtils.isEmpty(shareImage)) {
            shareImage = Constants.LOGO_URL;
        }
        shareUrl = bundle.getString(KEY_URL);
        shareAid = bundle.getString(KEY_AID);
        // A missing action type reads as 0.
        actionType = bundle.getInt(KEY_ACTIONTYPE);
    }

    protected void share_CircleFriend() {
        try {
            // Each share method adds its own keys to map and then registers it as the platform's
            // developer info before building the share parameters.
            map.put("Enable", ShareConfig.ENABLE_CIRCLE_FRIEND);
            map.put("BypassApproval", ShareConfig.BYPASSAPPROVAL_CIRCLE_FRIEND);
            ShareSDK.setPlatformDevInfo(WechatMoments.NAME, map);
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            // Every platform except SMS shares a web page built from the title, text, image and
            // link.
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(shareText);
            sp.setText(shareTitle);
            sp.setImageUrl(shareImage);
            sp.setUrl(shareUrl);

            Platform circle = ShareSDK.getPlatform(this, WechatMoments.NAME);
            circle.setPlatformActionListener(this); // 设置分享事件回调
            // 执行图文分享 
            circle.share(sp);
        } catch (Exception e) {
            // Any exception is only printed; no listener callback fires for it, so the user sees
            // no toast.
            e.printStackTrace();
        }

    }

    protected void share_WxFriend() {
        try {
            map.put("Enable", ShareConfig.ENABLE_WXFRIEND);
            ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(shareTitle);
            sp.setText(shareText);
            sp.setImageUrl(shareImage);
            sp.setUrl(shareUrl);
            Platform wxFriend = ShareSDK.getPlatform(this, Wechat.NAME);
            wxFriend.setPlatformActionListener(this); // 设置分享事件回调
            // 执行图文分享 
            wxFriend.share(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void share_Qzone() {
        try {
            map.put("ShareByAppClient", ShareConfig.SHAREBYAPPCLIENT_QZONE);
            map.put("Enable", ShareConfig.ENABLE_QZONE);
            map.put("BypassApproval", ShareConfig.BYPASSAPPROVAL_QZONE);
            ShareSDK.setPlatformDevInfo(QZone.NAME, map);
            QZone.ShareParams sp = new QZone.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(shareTitle);
            sp.setImageUrl(shareImage);
            sp.setText(shareText);
            sp.setTitleUrl(shareUrl);
            // Only QZone sets a site name, taken from the app name string, and it puts the link in
            // titleUrl rather than url.
            sp.setSite(getString(R.string.app_name));
            Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
            qzone.setPlatformActionListener(this); // 设置分享事件回调
            // 执行图文分享 
            qzone.share(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void share_QQFriend() {
        try {
            map.put("Enable", ShareConfig.ENABLE_QQFRIEND);
            map.put("ShareByAppClient", ShareConfig.SHAREBYAPPCLIENT_QQFRIEND);
            ShareSDK.setPlatformDevInfo(QQ.NAME, map);
            QQ.ShareParams sp = new QQ.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(shareTitle);
            sp.setTitleUrl(shareUrl); // 标题的超链接
            sp.setText(shareText);
            sp.setImageUrl(shareImage);
            Platform friend = ShareSDK.getPlatform(this, QQ.NAME);
            friend.setPlatformActionListener(this); // 设置分享事件回调
            // 执行图文分享 
            friend.share(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void share_ShortMessage() {
        try {
            // SMS adds no settings of its own, so it registers whatever the caller left in map,
            // which is empty after ShareActivity clears it.
            ShareSDK.setPlatformDevInfo(ShortMessage.NAME, map);
            ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
            sp.setAddress(""); // 接收人
            // The text and url are joined with no separator. A missing text or url is left out.
            sp.setText((shareText == null ? "" : shareText) + (shareUrl == null ? "" : shareUrl));
            Platform circle = ShareSDK.getPlatform(this, ShortMessage.NAME);
            circle.setPlatformActionListener(this); // 设置分享事件回调
            // 执行图文分享 
            circle.share(sp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void share_SinaWeibo() {
        try {
            map.put("ShareByAppClient", ShareConfig.SHAREBYAPPCLIENT_SINA_WEIBO);
            map.put("Enable", ShareConfig.ENABLE_SINA_WEIBO);
            ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, map);
            // Sina Weibo uses the generic ShareParams, and the link is also appended to the text.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(shareTitle);
            sp.setImageUrl(shareImage);
            sp.setTitleUrl(shareUrl);
            // For example, text "Hi " and url "abc" give "Hi abc"; a null part contributes
            // nothing, and two nulls give an empty string.
            sp.setText((shareText == null ? "" : shareText) + (shareUrl == null ? "" : shareUrl));
            Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            weibo.setPlatformActionListener(this); // 设置分享事件回调 
            // 执行图文分享 
            weibo.share(sp);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a ShareSDK action code to its constant name, returning UNKNOWN for any other value.
     */
    public static String actionToString(int action) {
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
                return "ACTION_AUTHORIZING";
            case Platform.ACTION_GETTING_FRIEND_LIST:
                return "ACTION_GETTING_FRIEND_LIST";
            case Platform.ACTION_FOLLOWING_USER:
                return "ACTION_FOLLOWING_USER";
            case Platform.ACTION_SENDING_DIRECT_MESSAGE:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case Platform.ACTION_TIMELINE:
                return "ACTION_TIMELINE";
            case Platform.ACTION_USER_INFOR:
                return "ACTION_USER_INFOR";
            case Platform.ACTION_SHARE:
                return "ACTION_SHARE";
            default: {
                return "UNKNOWN";
            }
        }

    }

    /** 分享取消事件回调方法*/ 
    public void onCancel(Platform platform, int action) {
        String text = "分享已取消";
        // InfoMessager posts to the main thread, so these toasts work from whatever thread
        // ShareSDK calls back on.
        InfoMessager.showMessage(this, text);
    }

    /** 分享成功事件回调方法*/
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> res) {
        // The server action is reported with type 0 before the success toast; cancel and error
        // report nothing to the server.
        action(actionType, 0);
        
        String text = "分享成功";
        InfoMessager.showMessage(this, text);
    }

    /** 分享失败事件回调方法*/
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        String text = "分享失败";
        InfoMessager.showMessage(this, text);
    }

    private void action(int actionType, int type) {
        // No request is made without an aid, as with the invite share and the overload that passes
        // an empty aid.
        if (StringUtils.isEmpty(shareAid)) {
            return;
        }
        AppContext app = AppContext.getInstance();
        // UserApi builds the URL from the aid, the action type taken from the Intent, and the type
        // argument.
        String url = UserApi.getActionUrl(app, shareAid, actionType, type);
        StringRequest request = new StringRequest(1, url, netListener);
        // The request is queued with id 1001, which netListener.onSuccess uses to recognise the
        // response.
        app.addRequestQueue(1001, request, this);
    }

    RequestListener<String> netListener = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String response) {
            switch (what) {
                case 1001: {
                    JSONObject resultObj = null;
                    try {
                        // A response that fails to parse is reported through AppException.json and
                        // leaves resultObj null, so nothing further happens.
                        resultObj = (JSONObject) JSON.parse(response);
                    } catch (Exception e) {
                        AppException.json(e);
                    }
                    if (resultObj != null) {
                        int status = resultObj.getInteger("status");
                        if (status == 1) {
                        }
                    }
                }
                break;
            }
        }

        @Override
        protected void onError(int what, int responseCode, String response) {
        }

    };

}
