/*
 * Shows either a remote page or supplied HTML in the inherited WebView, depending on which of
 * content and url is set. Back steps through WebView history before leaving.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.renvavo.zhima.AppConfig;

/**
 * 活动外做链接的界面
 */
public class WebActivity extends BaseWebActivity {
	private boolean isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opening the page with this title clears the "newdot_jinpin" flag in the public
		// preferences.
		if(title.equals("精品应用")){
			app.getPublicPreference().edit().remove("newdot_jinpin").commit();
		}
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}
	
	private void initData() {
		// A URL is loaded only when no content was given, and the request carries the headers from
		// AppConfig.getMap.
		if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)) {
			contentWV.setWebViewClient(new WebViewClient());
			/* 设置默认编码格式 */
			contentWV.getSettings().setDefaultTextEncodingName("utf-8");
			contentWV.getSettings().setUseWideViewPort(true);
			contentWV.getSettings().setLoadWithOverviewMode(true);
			contentWV.getSettings().setSupportZoom(true);// 设置缩放
			contentWV.getSettings().setJavaScriptEnabled(true);
			contentWV.getSettings().setBuiltInZoomControls(true);
			contentWV.getSettings().setDefaultFontSize(15);
			contentWV.loadUrl(url, AppConfig.getMap(app));
		} else if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(url)) {
			contentWV.getSettings().setDefaultFontSize(15);
			contentWV.loadDataWithBaseURL("fake://not/needed", content, "text/html", "utf-8", "");
		}
	}
	
	@Override
	public void onBackPressed() {
		if (contentWV.canGoBack()) {
			contentWV.goBack(); // goBack()表示返回上一次浏览的网页
		} else {
			super.onBackPressed(); // 触发系统级BACK函数
		}
	}
}
