/*
 * Loads url in the inherited WebView. When the intent carries a Zhuan under "zhuan", it also shows
 * a share icon whose tap shares that item.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.oplatform.OplatformUtil;

public class WebToZhuanActivity extends BaseWebActivity {
	private Zhuan zhuan;// 赚页面
	/**
	 * This class's own flag, set in onDestroy and checked before sharing.
	 */
	private boolean isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		zhuan = (Zhuan) getIntent().getSerializableExtra("zhuan");
		// Without a Zhuan, the share icon keeps its layout visibility and gets no click handler.
		if (zhuan != null) {
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setImageResource(R.drawable.icon_share_gray);
			rightParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isDestory) {
						// The shared link is Constants.OPEN_URL + "web/" + the item's source, so
						// source "abc" gives OPEN_URL + "web/abc". The share text is the title
						// followed by the app_sharing string.
						String linkUrl = Constants.OPEN_URL + "web/";
						OplatformUtil.showShareSDKModle(WebToZhuanActivity.this, zhuan.getTitle(),
								zhuan.getTitle() + getString(R.string.app_sharing), Constants.IMG_ROOT
										+ zhuan.getBigLogo(), linkUrl + zhuan.getSource(), zhuan.getAid(), 3);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}

	private void initData() {
		contentWV.setWebViewClient(new WebViewClient());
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
