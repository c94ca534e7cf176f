/*
 * Loads url in the inherited WebView with request headers, JavaScript and zoom enabled, and steps
 * back through page history on back before closing.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;

import com.renvavo.zhima.AppConfig;

public class WebToYuebanActivity extends BaseWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}
	
	private void initData() {
		// No WebViewClient is installed here; only the settings and the initial load are applied.
		contentWV.getSettings().setDefaultTextEncodingName("utf-8");
		contentWV.getSettings().setUseWideViewPort(true);
		contentWV.getSettings().setLoadWithOverviewMode(true);
		contentWV.getSettings().setSupportZoom(true);// 设置缩放
		contentWV.getSettings().setJavaScriptEnabled(true);
		contentWV.getSettings().setBuiltInZoomControls(true);
		contentWV.getSettings().setDefaultFontSize(15);
		contentWV.loadUrl(url, AppConfig.getMap(app));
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
