/*
 * Supplies web-hosting fragments with shared helpers: JSON builders that wrap results as code/val
 * or code/reason strings, a private SharedPreferences store for page settings, WebView setup, and
 * launchers for browsers, the app market, the dialer and downloaded files. onAttach stores the
 * host activity in mContext and onDetach clears it. Every instance helper that reads mContext
 * (progress HUD, toasts, preference wrappers, permission checks, initWebView) is therefore meant
 * to run only between those two calls. downloadSmallFileAndShow ties the parts together: a
 * permission check, a cache file named by the URL's MD5, an asynchronous download, and the
 * progress HUD that decides whether the result is opened.
 */
package com.renvavo.zhima.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.walnutlabs.android.ProgressHUD2;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.PermissionUtil;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.HttpRemoteCall;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;

public abstract class WebModuleBaseFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach and reset to null in onDetach; a Context-typed copy is needed
     * because startActivity, isFinishing and the preference helpers all go through it.
     */
    protected Activity mContext = null;

    /**
     * Created lazily by showProgressDialog and reused for every later show or hide; onDetach
     * dismisses it and drops the reference so a new one is built for the next attached activity.
     */
    private ProgressHUD2 mProgressHUD = null;

    /** 存储器控制 Start */
    // 存储读取配置信息
    public static String readWebCache(Context context, String key) {
        // Every store helper opens the same private preferences file, so values written here are
        // visible to the other three helpers and to the readConf family; a missing key yields
        // null.
        String ret = context.getSharedPreferences("webmodulecachefile",
                Context.MODE_PRIVATE).getString(key, null);
        return ret;
    }

    // 存储保存配置信息
    public static boolean writeWebCache(Context context, String key, String val) {
        SharedPreferences preferences = context.getSharedPreferences(
                "webmodulecachefile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        // commit writes synchronously and returns whether the write reached storage, which is what
        // the boolean result reports.
        return editor.commit();
    }

    // 存储删除配置信息
    public static boolean deleteWebCache(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                "webmodulecachefile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    // 删除所有配置信息
    public static boolean deleteAllWebCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "webmodulecachefile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return editor.commit();
    }

    /** 存储器控制 End */

    public static JSONObject getJSONObj(String jsonStr) {
        JSONObject jsonObj = null;
        // Null or empty input skips parsing and returns null. A parse failure also returns null
        // because the catch swallows it. Well-formed JSON that is not an object, such as "[1]",
        // fails the cast and returns null as well.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsonObj = (JSONObject) JSON.parse(jsonStr);
            } catch (Exception e) {

            }
        }
        return jsonObj;
    }

    public static Pair<String, String> getKeyValueFromJson(String json) {

        JSONObject resultObj = getJSONObj(json);
        // Unparseable or non-object input gives null, not a Pair, so callers must check before
        // reading first or second.
        if (resultObj == null) {

            return null;
        }
        String key = null;
        try {
            // fastjson's getString returns null for an absent field, so {"key":"a"} yields
            // Pair("a", null).
            key = resultObj.getString("key");
        } catch (JSONException ex) {

        }
        String val = null;
        try {
            val = resultObj.getString("val");
        } catch (JSONException ex) {

        }
        return Pair.create(key, val);
    }

    public static String getJsonFromKeyValue(String... keyValues) {

        String ret = "";
        // Arguments are read as alternating key, value; an odd count or no arguments returns the
        // empty string instead of an object, e.g. ("code","1","reason") gives "".
        if (keyValues != null && keyValues.length > 0 && keyValues.length % 2 == 0) {

            JSONObject json = new JSONObject();

            for (int i = 0; i < keyValues.length; i = i + 2) {

                String key = keyValues[i];
                String val = keyValues[i + 1];

                // Pairs with a null or empty key are dropped silently, while a repeated key
                // overwrites the earlier value.
                if (null == key || "".equals(key)) {
                    continue;
                }

                // A null value is stored as an empty string, so formatErrorJsonString("2", null)
                // still produces a "reason" field with an empty value.
                if (val == null) {
                    val = "";
                }

                try {
                    json.put(key, val);
                } catch (JSONException e) {

                }
            }
            ret = json == null ? "" : json.toString();
        }
        return ret;
    }

    public static Map<String, String> getMapFromJson(JSONObject json) {
        // The map is created only when the first key is found, so both a null object and an empty
        // object return null rather than an empty map.
        Map<String, String> map = null;
        if (json != null) {
            Set<String> keys = json.keySet();
            if (keys != null) {
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // getString turns any value into text, so a nested object or number is stored
                    // as its JSON or decimal string.
                    String val = json.getString(key);

                    if (map == null) {
                        map = new HashMap<String, String>();
                    }
                    map.put(key, val);
                }
            }
        }
        return map;
    }

    public static String formatErrorJsonString(String code, String reason) {

        // A code of "0" is rewritten to "1" so an error result never carries the success code used
        // by formatSuccessJsonString; e.g. ("0", "timeout") yields code "1", reason "timeout".
        return getJsonFromKeyValue("code", "0".equals(code) ? "1" : code, "reason", reason);
    }

    public static String formatErrorJsonString() {

        // Generic failure: code "1" with an empty reason.
        return getJsonFromKeyValue("code", "1", "reason", "");
    }

    public static String formatSuccessJsonString(String successJsonStrVal) {

        // Delegates with code "0", which the two-argument form writes as the success code.
        return formatSuccessJsonString("0", successJsonStrVal);
    }

    public static String formatSuccessJsonString(String code, String value) {

        // The string is built by hand rather than through JSONObject so that value can be spliced
        // in unquoted as already-serialized JSON; a null or empty code becomes "0".
        String ret = "\"code\":" + "\"" + (code == null || code.equals("") ? "0" : code)
                + "\"" + "," + "\"" + "val" + "\"" + ":";

        // value must therefore be valid JSON text: ("0", "{\"a\":1}") gives
        // {"code":"0","val":{"a":1}}, while a null or empty value gives {"code":"0","val":{}}.
        if (value != null && !"".equals(value)) {
            ret = "{" + ret + value + "}";
        } else {
            ret = "{" + ret + "{}" + "}";
        }

        return ret;
    }

    public static String formatSuccessJsonString(String code, String msg, String value) {

        // Unlike val, msg goes through JSON.toJSONString, so it is quoted and escaped; a null msg
        // becomes "reason":"".
        String ret = "\"code\":" + "\"" +
                (code == null || code.equals("") ? "0" : code) + "\"" + "," +
                "\"reason" + "\"" + ":" + JSON.toJSONString(msg == null ? "" : msg) + "," +
                "\"" + "val" + "\"" + ":";

        if (value != null && !"".equals(value)) {
            ret = "{" + ret + value + "}";
        } else {
            ret = "{" + ret + "{}" + "}";
        }

        return ret;
    }

    /**
     * override methods
     * <p/>
     * <p/>
     * 生命周期 Start
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so helpers can reach the activity without calling getActivity each time; it stays
        // valid until onDetach.
        mContext = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The HUD is bound to the departing activity, so it is dismissed and dropped here; the
        // next showProgressDialog then creates a fresh one.
        if (mProgressHUD != null) {
            if (isProgressDialogShowing())
                mProgressHUD.dismiss();

            mProgressHUD = null;
        }
        mContext = null;
    }

    /** 生命周期 End */

    /** 初始化WebView Start */
    protected WebView initWebView(WebView webView) {

        if (webView == null) {
            return null;
        }
        // Reads resources through mContext, so this must run after onAttach or it throws a
        // NullPointerException.
        webView.setBackgroundColor(mContext.getResources().getColor(R.color.color_common_bg));
        WebSettings webSettings = webView.getSettings();
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置页面是否在窗口中自动放大或缩小
        webSettings.setLayoutAlgorithm(
                android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
        // 是否支持viewport属性，默认值false,页面通过`<meta name="viewport" ... />`自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.supportMultipleWindows();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 打开js支持
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // 设置是否允许访问文件 如果设置为false，则该WebView不能访问文件数据
        webSettings.setAllowFileAccess(true);


        // Mixed-content mode and third-party cookie acceptance are API 21 additions, so older
        // devices skip both calls.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        /** 设置UserAgent */
        String useragent = webSettings.getUserAgentString();
        // A marker token is appended to the user agent so pages can detect this app; the contains
        // check keeps it from being added twice when the same WebView is initialised again. For
        // example, "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... appbbztx".
        if (useragent == null) {
            useragent = "appbbztx";
        } else if (!useragent.contains("appbbztx")) {
            useragent += " appbbztx";
        }

        //设置http请求是UA数据
        webSettings.setUserAgentString(useragent);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network and ignore the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);

        return webView;
    }

    /** 初始化WebView End */

    /* Web打开Url控制 Start */

    /** 调用系统浏览器 **/
    protected void openUrlWithSystemBrowser(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri browserUri = Uri.parse(url);
            intent.setData(browserUri);
            // Targets one explicit browser component instead of letting the system choose; where
            // that activity is not installed, startActivity throws ActivityNotFoundException and
            // only a toast is shown.
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "未检测到系统浏览器", Toast.LENGTH_SHORT).show();
        }

    }

    protected void openUrlWithOtherBrowser(String url) {

        try {
            Uri uri = Uri.parse(url);

            // An implicit VIEW intent lets the system pick any app that handles the URL; the toast
            // appears only when no handler exists.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "未检测到浏览器应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** 调用webView打开网页 **/
    protected void openUrlWithWebview(WebView webview, String url) {

        if (webview != null && url != null) {

            webview.loadUrl(url);
        }
    }

    /** 调用App市场 **/
    protected void gotoAppMarket() {

        try {
            // Builds a market details URI from this app's package name; the broad catch turns any
            // launch failure into a toast.
            Uri uri = Uri.parse("market://details?id="
                    + AppContext.getInstance().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "未检测到有安装应用市场", Toast.LENGTH_SHORT).show();
        }

    }

    /** 网页打开文件 **/
    protected void openFile(File file, String mimetype) {
        Intent intent = new Intent();
        // NEW_TASK plus ACTION_VIEW with an explicit MIME type lets the system choose a viewer for
        // that type. Catching RuntimeException covers a missing viewer and any other runtime
        // failure of startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        // 设置intent的data和Type属性
        intent.setDataAndType(Uri.fromFile(file), mimetype);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(mContext, "文件打开失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 网页下载文件并打开 *
     *
     * @param url
     * @param mimetype
     */
    protected void downloadSmallFileAndShow(String url, String mimetype) {
        // Without storage permission nothing is downloaded and only the tip is shown, so the
        // caller has to invoke this again once permission is available.
        if (!grantExternalStoragePermission()) {

            showPermissionsTip();
        } else {

            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(mimetype)) {
                return;
            }

            String savepath = FileUtils.DOWNLOADPATH;
            // The file name is the MD5 of the URL, so the same URL always maps to the same cached
            // file and a second request skips the download.
            String filename = SecurityUtil.getMD5(url);
            String filepath = savepath + filename;

            File file = new File(filepath);

            if (file.exists()) {

                openFile(file, mimetype);
            } else {
                Callback.ProgressCallback<File> callback = new Callback.ProgressCallback<File>() {

                    @Override
                    public void onSuccess(File file) {
                        // Opening depends on the HUD still showing; if it was dismissed in the
                        // meantime (for example by onDetach dropping it), the downloaded file
                        // stays on disk unopened.
                        if (isProgressDialogShowing()) {

                            showProgressDialog(false, "");
                            openFile(file, mimetype);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors follow the same gate: the toast appears only while the dialog
                        // raised in onStarted is still up.
                        if (isProgressDialogShowing()) {
                            showProgressDialog(false, "");
                            Toast.makeText(getActivity(), "文件打开失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cancelledException) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                        // Raises the HUD that onSuccess and onError later check, so the two
                        // outcome callbacks rely on this one having run first.
                        showProgressDialog(true, "");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                };

                // Downloads straight to filepath; the callback methods above report the start and
                // the outcome.
                HttpRemoteCall.downloadFile(url, filepath, callback);
            }

        }
    }

    protected void callPhone(String number) {
        // A null or empty number is ignored. ACTION_DIAL only opens the dialer with "tel:" plus
        // the number filled in and places no call.
        if (number != null && !"".equals(number)) {

            String telUrl = "tel:" + number;
            Uri uri = Uri.parse(telUrl);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            mContext.startActivity(intent);
        }
    }

    /** Web打开Url控制 End */

    /**
     * ProgressDialog操作 Satrt
     *
     * @param show
     * @param message
     */
    protected void showProgressDialog(boolean show, String message) {
        // Does nothing once detached or while the activity is finishing, so calls after onDetach
        // are ignored.
        if (mContext != null && !mContext.isFinishing()) {
            if (mProgressHUD == null)
                mProgressHUD = ProgressHUD2.show(mContext, message, true, true, null);

            // A null message falls back to the loading string resource, while an empty string is
            // shown as it is.
            String value = message == null ? getString(R.string.loading) : message;
            mProgressHUD.setMessage(value);

            // The two checks apply the requested state only when it differs from the current one,
            // so repeated calls with the same flag are no-ops.
            if (show && !mProgressHUD.isShowing())
                mProgressHUD.show();

            if (!show && mProgressHUD.isShowing())
                mProgressHUD.dismiss();
        }
    }

    private boolean isProgressDialogShowing() {
        // No HUD yet counts as not showing, which keeps the download callbacks from opening files
        // before onStarted ran.
        if (mProgressHUD == null) return false;

        return mProgressHUD.isShowing();
    }

    /** ProgressDialog操作 End */

    /** 本地存储配置及相关操作 Start */
    protected String readConf(String key) {
        // The four conf wrappers pass mContext to the static store helpers, so they work only
        // while the fragment is attached.
        return readWebCache(mContext, key);
    }

    protected boolean writeConf(String key, String val) {
        return writeWebCache(mContext, key, val);
    }

    protected boolean deleteConf(String key) {
        return deleteWebCache(mContext, key);
    }

    protected boolean deleteAllConf() {
        return deleteAllWebCache(mContext);
    }

    /** 本地存储配置及相关操作 End */

    /** 权限检测及提问 Start */
    protected void showPermissionsTip() {

        if (mContext != null) {
            Toast.makeText(mContext, mContext.getString(R.string.permissions_tip), Toast.LENGTH_LONG).show();
        }
    }

    protected boolean grantGaoDeMapPermissions() {
        boolean hasPermissions = false;
        String[] grantPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Each permission group has its own request code (1001 to 1004), so the results can be
        // told apart; the boolean is whatever PermissionUtil.grantPermission reports.
        hasPermissions = PermissionUtil.grantPermission(mContext, grantPermissions, 1001);
        return hasPermissions;
    }

    protected boolean grantLocationPermissions() {
        boolean hasPermissions = false;
        String[] grantPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        hasPermissions = PermissionUtil.grantPermission(mContext, grantPermissions, 1002);
        return hasPermissions;
    }

    protected boolean grantCameraPermissions() {
        boolean hasPermissions = false;
        String[] grantPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        hasPermissions = PermissionUtil.grantPermission(mContext, grantPermissions, 1003);
        return hasPermissions;
    }

    protected boolean grantExternalStoragePermission() {
        boolean hasPermissions = false;
        String[] grantPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // downloadSmallFileAndShow treats false from this check as not permitted and shows the
        // permissions tip.
        hasPermissions = PermissionUtil.grantPermission(mContext, grantPermissions, 1004);
        return hasPermissions;
    }
    /** 权限检测及提问 End */
}
