/*
 * Shows a single page in a JS-bridge WebView, taking the URL from the fragment arguments under
 * KEY_URL. onActivityCreated fixes the order: initView finds the views and installs the clients,
 * the bridge is registered on that WebView, then the URL loads. WebViewClientEx tracks load
 * progress and the last failing URL and swaps between the WebView and a fail view. Tapping that
 * view reloads the page. reloadInitialWebPage sets an inherited flag that the next onPageFinished
 * consumes to clear back history.
 */
package com.renvavo.zhima.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.R;

public class WebModuleFragment extends WebModuleFunFragment {

    public static final String KEY_URL = "wmf_url";

    protected BridgeWebView1 mWebView = null;
    protected WebViewClientEx mWebViewClient = null;

    protected View vFailPage = null;
    protected TextView tvReferesh = null;

    protected boolean hasWebLoadingFinished = false;

    /** View.OnClickListener Start */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.ll_fail_page) {
                Log.e("WMF", "onClick() reload");
                reloadWebPage();
            }
        }
    };

    /** View.OnClickListener End */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /** 生命周期 Start */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contextView is the inherited root view; initView and onShow both read it.
        contextView = inflater.inflate(R.layout.fragment_web_module, container, false);

        return contextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first because it assigns mWebView, which registerJsCall and the URL
        // load both use.
        initView();
        registerJsCall(mWebView);
        openUrlWithWebview(mWebView, getUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops view references and destroys the WebView; afterwards canGoBack returns false and
        // reload calls do nothing.
        mWebViewClient = null;
        vFailPage = null;
        tvReferesh = null;
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
    /** 生命周期 End */

    @Override
    protected void onShow() {
        super.onShow();
        if (contextView != null) {
            // Forces a redraw of the root view each time the fragment becomes visible.
            contextView.invalidate();
        }
    }

    /** 初始化View Start */
    private void initView() {

        vFailPage = contextView.findViewById(R.id.ll_fail_page);
        vFailPage.setOnClickListener(mViewClickListener);

        tvReferesh = (TextView) contextView.findViewById(R.id.referesh);

        mWebView = (BridgeWebView1) contextView.findViewById(R.id.webViewContent);
        mWebView.setWebChromeClient(new WebChromeClientEx());
        mWebViewClient = new WebViewClientEx();
        mWebView.setExternalWebViewClient(mWebViewClient);

        initWebView(mWebView);
    }

    /** 初始化View End */

    @Override
    protected String getUrl() {
        String url = null;
        // Returns null when no arguments were given, and openUrlWithWebview then skips the load.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(WebModuleFragment.KEY_URL);
        }
        Log.e("WMF", "getUrl() url:" + url);
        return url;
    }

    @Override
    public void reloadWebPage() {
        // Ignored while a load is in progress; onPageFinished or onReceivedError must have set the
        // flag first.
        if (hasWebLoadingFinished && mWebView != null) {

            if (mWebViewClient != null) {
                // Clearing the remembered error means the next finished load shows the content
                // unless a new error arrives.
                mWebViewClient.resetErrorState();
            }

            mWebView.reload();
        }
    }

    @Override
    public void reloadInitialWebPage() {

        if (mWebView != null) {
            // The flag is read in onPageFinished, so the history clears only after the reloaded
            // start page has finished loading.
            needClearHistoryAfterPageFinished = true;   //重新初始化网页，设置加载完毕后，webView清空历史记录
            openUrlWithWebview(mWebView, getUrl());
        }
    }

    @Override
    public boolean canGoBack() {

        return mWebView == null ? false : mWebView.canGoBack();
    }

    @Override
    public boolean goBack() {

        boolean handled = false;
        // Reports whether a back step was taken, so the host can handle back itself when this
        // returns false.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        }

        return handled;
    }

    /**
     * WebViewClientEx类，WebViewClient子类，对应WebView基本操纵和处理
     */
    private class WebViewClientEx extends WebViewClient {

        /**
         * Remembers that the current load failed and for which URL, so onPageFinished can tell a
         * failed page from a good one.
         */
        private boolean errorReceived = false;
        private String failingUrl = "";

        public void resetErrorState() {
            this.errorReceived = false;
            this.failingUrl = "";
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks a load in progress, which blocks reloadWebPage until it finishes or fails.
            hasWebLoadingFinished = false;
            showProgressDialog(true, "");
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            hasWebLoadingFinished = true;
            showProgressDialog(false, "");

            // The fail view stays only when the finishing URL is the one that failed. If page A
            // failed and A now finishes, the fail page stays; if another page finishes, the error
            // is forgotten and the content shows.
            if (errorReceived && failingUrl.equals(url)) {
                showFailPage();
            } else {
                errorReceived = false;
                failingUrl = "";
                showContentPage();
            }

            if(needClearHistoryAfterPageFinished) {
                mWebView.clearHistory();
                needClearHistoryAfterPageFinished = false;
                Log.e("MMF", "onPageFinished() HistoryClearedAfterPageFinished");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // A failure also counts as finished, so the fail-page tap can reload right away.
            hasWebLoadingFinished = true;
            errorReceived = true;
            this.failingUrl = failingUrl;
            showFailPage();
            showProgressDialog(false, "");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load.
            handler.cancel();
        }
    }

    /**
     * WebChromeClient类，WebChromeClient子类，辅助WebView处理JavaScript的对话框，网站图标，网站标题等等
     */
    private class WebChromeClientEx extends WebChromeClient {

        /**
         * These overrides only delegate to the base class, and final stops further overriding of
         * them.
         */
        @Override
        public final void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {

            super.onHideCustomView();
        }
    }

    /**
     * 显示Activity内置的失败详情页面
     */
    private void showFailPage() {

        if (vFailPage != null && mWebView != null) {

            // Overwrites the document body with the contents of js through a javascript: URL,
            // clearing the WebView's own error page before the custom fail view appears.
            hideDefaultFailPage(mWebView);

            // The visibility checks skip redundant setVisibility calls when the views are already
            // in the wanted state.
            if (vFailPage.getVisibility() != View.VISIBLE) {

                vFailPage.setVisibility(View.VISIBLE);
            }

            if (mWebView.getVisibility() == View.VISIBLE) {
                mWebView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示webView的内容详情页面
     */
    private void showContentPage() {

        // Mirror of showFailPage, except that no script is injected.
        if (vFailPage != null && mWebView != null) {

            if (vFailPage.getVisibility() == View.VISIBLE) {

                vFailPage.setVisibility(View.GONE);
            }

            if (mWebView.getVisibility() != View.VISIBLE) {

                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 去掉WebView中默认的错误页面
     *
     * @param view
     */
    private void hideDefaultFailPage(WebView view) {
        String js = "";
        // The script string is built by wrapping js in double quotes, so js must not contain an
        // unescaped quote.
        view.loadUrl("javascript:document.body.innerHTML=\"" + js + "\"");
    }
}
