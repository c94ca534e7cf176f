/*
 * Loads a carousel item's page with request headers and offers a share button for it. Once the
 * load starts, a background thread fetches the page's "Did" response header and appends it to url.
 * A share made after that thread finishes links to the extended address.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Carousel;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.oplatform.OplatformUtil;

public class WebToCarouselActivity extends BaseWebActivity {
	private Carousel recom;
	private String responseHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras; a missing "recom" entry leaves recom null, which only
		// disables sharing.
		recom = (Carousel) getIntent().getExtras().getSerializable("recom");
		initView();
		initData();
	}

	private void initView() {
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("分享");
		rightParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs the activity still alive plus a non-empty title, a non-empty url
				// and recom; otherwise the tap does nothing.
				if (!isDestory && !TextUtils.isEmpty(title)
						&& !TextUtils.isEmpty(url) && recom != null) {
					OplatformUtil.showShareSDKModle(
							WebToCarouselActivity.this, title,
							recom.getShareContent(), Constants.IMG_ROOT
									+ recom.getTopLogo(), url, recom.getAid(),
							3);
				}
			}
		});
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

		// 开启新的线程请求http返回did，否则无法拿到返回的did
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// If this throws AppException, url keeps its original value and sharing uses
					// that.
					responseHeader = ApiClient.httpGetResponseHeader(
							AppContext.getInstance(), url, "Did");
					url += responseHeader;
				} catch (AppException e) {
					e.printStackTrace();
				}
			}

		};
		Thread thread = new Thread(mRunnable);
		thread.start();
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
