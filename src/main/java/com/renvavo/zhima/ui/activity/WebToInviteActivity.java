/*
 * Opens the given url in the inherited WebView with request headers, JavaScript and zoom enabled.
 * Links the page follows stay inside this WebView.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.StringUtils;

public class WebToInviteActivity extends BaseWebActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}
	
	private void initView() {
		UIHelper.addWebButttonShow(WebToInviteActivity.this, contentWV);
	}
	
	private void initData() {
		contentWV.setWebViewClient(myWebViewClient);
		contentWV.getSettings().setDefaultTextEncodingName("utf-8");
		contentWV.getSettings().setUseWideViewPort(true);
		contentWV.getSettings().setLoadWithOverviewMode(true);
		contentWV.getSettings().setSupportZoom(true);// 设置缩放
		contentWV.getSettings().setJavaScriptEnabled(true);
		contentWV.getSettings().setBuiltInZoomControls(true);
		contentWV.getSettings().setDefaultFontSize(15);
		contentWV.loadUrl(url, AppConfig.getMap(app));
	}
	
	/**
	 * Built by a field initializer, so it is ready when initData installs it. A non-empty URL is
	 * loaded here, and returning true stops the WebView's own handling; an empty one returns false
	 * and is left to the WebView.
	 */
	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!StringUtils.isEmpty(url)) {
				view.loadUrl(url);
				return true;
			}
			return false;
		}
	};
	
	@Override
	public void onBackPressed() {
		if (contentWV.canGoBack()) {
			contentWV.goBack(); // goBack()表示返回上一次浏览的网页
		} else {
			super.onBackPressed(); // 触发系统级BACK函数
		}
	}
}
