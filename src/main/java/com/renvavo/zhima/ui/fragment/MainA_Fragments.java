/*
 * Hosts the web page for one bottom tab of MainActivity and keeps that page in step with native
 * state. getUrl picks the page from the current tab index and joins it to the "web_d_url_" base
 * stored at launch, or uses a built-in address when no base is set. Each time the fragment is
 * shown, onShow pushes login state, a count refresh and the nickname into the page through
 * JavaScript calls. Each tab has its own saved key, so user data is re-sent only when it changed;
 * on the second tab, a changed cached city triggers a reload instead. Bridge handlers let the page
 * toggle the tab bar, log out and clear the cache through the owning activity.
 */
package com.renvavo.zhima.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.CacheManager;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.UserInfo;
import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.activity.MainActivity;

public class MainA_Fragments extends WebModuleFragment {

    private MainActivity mActivityBelong = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other host. The reference is cleared in
        // onDestroy, and every use below checks it for null.
        mActivityBelong = (MainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivityBelong = null;
    }

    @Override
    protected void onShow() {
        // Tabs 0 to 3 each use their own last-sent key; other indexes push nothing. super.onShow
        // runs after the push.
        if (mActivityBelong != null && mActivityBelong.mBottomTabBar != null && mWebView != null) {
            if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 0) {
                notifyLoginState(mWebView, "LAST_REFRESHED_USER_INFO_FIRST_PAGE");
            } else if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 1) {
                // When tab 1 reloads because its city changed, the login push is skipped for this
                // show.
                if (!refreshSecondPageIfCityChanged()) {
                    notifyLoginState(mWebView, "LAST_REFRESHED_USER_INFO_SECOND_PAGE");
                }
            } else if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 2) {
                notifyLoginState(mWebView, "LAST_REFRESHED_USER_INFO_THIRD_PAGE");
            } else if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 3) {
                notifyLoginState(mWebView, "LAST_REFRESHED_USER_INFO_FOURTH_PAGE");
            }
        }
        super.onShow();
    }

    protected boolean refreshSecondPageIfCityChanged() {
        boolean reloaded = false;
        if (mActivityBelong != null && mWebView != null) {
            // Example: stored "A" and cache "B" means "B" is saved and the page reloads. Stored
            // empty and cache "A" means "A" is saved and the page reloads. Both "A" means nothing
            // is written and false is returned.
            String lastrefreshedcity = readConf("LAST_REFRESHED_CITY_SECOND_PAGE");
            String webcachecity = getCityFromWebCache(mActivityBelong);
            if (StringUtils.isEmpty(lastrefreshedcity) || !lastrefreshedcity.equals(webcachecity)) {
                writeConf("LAST_REFRESHED_CITY_SECOND_PAGE", webcachecity);
            }
            if (!webcachecity.equals(lastrefreshedcity)) {
                reloadWebPage();
                reloaded = true;
            }
        }
        return reloaded;
    }

    protected void notifyLoginState(BridgeWebView1 wv, String lastUserInfoSavingKey) {
        Log.e("MAF", "notifyLoginState() - 0");

        if (wv != null) {
            Log.e("MAF", "notifyLoginState() - 1");

            // The payload starts as the error JSON and becomes a success JSON that wraps the
            // stored "user" value when one exists.
            String ret = formatErrorJsonString();
            String userInfo = readConf("user");
            if (!StringUtils.isEmpty(userInfo)) {
                ret = formatSuccessJsonString(userInfo);
            }

            // Comparing with the value last sent for this tab stops unchanged login state from
            // being pushed again. The saved value is updated before the JavaScript call.
            String strLastRefreshedUserInfo = readConf(lastUserInfoSavingKey);
            if (!ret.equals(strLastRefreshedUserInfo)) {
                Log.e("MAF", "notifyLoginState() - 2");
                writeConf(lastUserInfoSavingKey, ret);
                // Logout is decided by UserInfo.hasLogout, not by the payload, so appFun.logout
                // runs whenever that returns true, whatever ret holds.
                if (UserInfo.hasLogout(mContext)) {
                    String fun = "javascript:appFun.logout();";
                    Log.e("MAF", "notifyLoginState() - 20 logout");
                    wv.loadUrl(fun);
                } else {
                    // The payload string is parsed into a JSONObject, whose JSON text is
                    // concatenated into the call as a JavaScript object literal.
                    JSONObject jo = (JSONObject) JSON.parse(ret);
                    String fun = "javascript:appFun.appSetUser(" + jo + ");";
                    Log.e("MAF", "notifyLoginState() - 21 appSetUser");
                    wv.loadUrl(fun);
                }
            }

            Log.e("MAF", "notifyLoginState() - 3");
            // The count refresh runs on every show, whether or not login state changed.
            wv.loadUrl("javascript:appFun.refreshCount();");

            // The nickname is sent only when one exists. Unlike the user push, it is not compared
            // with earlier values and repeats on every show.
            String nick = UserInfo.getNickname(mContext);
            if (!StringUtils.isEmpty(nick)) {
                Log.e("MAF", "notifyLoginState() - 4");
                // 昵称作为JS字符串字面量转义后传入
                wv.loadUrl("javascript:appFun.updateNickName(" + JSON.toJSONString(nick) + ");");
            }
        }
    }

    @Override
    protected String getUrl() {
        String url = null;
        // Null is returned when the activity or tab bar is missing, or when the index is outside 0
        // to 3. A stored base is concatenated with no separator, so the paths for tabs 1 to 3
        // follow directly after its last character.
        if (mActivityBelong != null && mActivityBelong.mBottomTabBar != null) {
            String theUrl = AppContext.getInstance().getProperty("web_d_url_");
            if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 0) {
                url = StringUtils.isEmpty(theUrl) ? "https://m.webapp.example/?fromandroid=android" : theUrl + "?fromandroid=android";
            } else if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 1) {
                url = StringUtils.isEmpty(theUrl) ? "https://m.webapp.example/page/file.html?fromandroid=android" : theUrl + "page/file.html?fromandroid=android";
            } else if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 2) {
                url = StringUtils.isEmpty(theUrl) ? "https://m.webapp.example/page/order.html?fromandroid=android" : theUrl + "page/order.html?fromandroid=android";
            } else if (mActivityBelong.mBottomTabBar.getCurrentTabIndex() == 3) {
                url = StringUtils.isEmpty(theUrl) ? "https://m.webapp.example/page/account.html?fromandroid=android" : theUrl + "page/account.html?fromandroid=android";
            }
        }
        return url;
    }

    @Override
    protected void jsCallShowBottomBar(String data, CallBackFunction function) {
        if (mActivityBelong != null) {
            mActivityBelong.showBottomTabBar(true);
        }
    }

    @Override
    protected void jsCallHideBottomBar(String data, CallBackFunction function) {
        if (mActivityBelong != null) {
            mActivityBelong.showBottomTabBar(false);
        }
    }

    @Override
    protected void jsCallLogout(String data, CallBackFunction function) {
        // The base logout runs first, then the activity resets its own state.
        super.jsCallLogout(data, function);
        if (mActivityBelong != null) {
            mActivityBelong.resetAfterLogout();
        }
    }

    @Override
    protected void jsCallClearCache(String data, CallBackFunction function) {
        if (mActivityBelong != null) {
            // Only the positive button clears the cache. The progress HUD shown here is hidden in
            // cacheCleared, which checks the activity again because the fragment may have been
            // destroyed by then.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            if (mActivityBelong != null) {
                                mActivityBelong.showProgressHUD("", false);
                            }
                            CacheManager.clearCache(new CacheManager.ICacheClear() {
                                @Override
                                public void cacheCleared(boolean success) {
                                    // The finish toast shows whatever the success flag says.
                                    if (mActivityBelong != null) {
                                        mActivityBelong.hideProgressHUD();
                                    }
                                    if (mActivityBelong != null) {
                                        String tip = mActivityBelong.getResources().getString(R.string.clear_cache_finish);
                                        mActivityBelong.showToast(tip);
                                    }
                                }
                            });
                            // The dialog is dismissed right after the clear starts, without
                            // waiting for cacheCleared.
                            dialog.dismiss();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }

            };
            String title = getResources().getString(R.string.app_tip);
            String tip = getResources().getString(R.string.whether_to_clear_cache);
            Dialog dialog = CommonUtils.showDialogOKCancel(listener, title, tip, mActivityBelong);
            dialog.show();
        }
    }

}
