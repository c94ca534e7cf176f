/*
 * Shows a web page in a WebView, with a loading view over it until the page finishes. initView
 * configures the WebView and finds the loading and retry views, and initData starts the load only
 * afterwards. Because of that order, both views are already set by the time onPageFinished hides
 * them.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;

/**
 * 
 * 【关于我们】界面
 * 
 */
public class AboutUsWebActivity extends BaseActivity {
	private WebView contentWV;
	private View loadView;
	private TextView retryBT;
	// 页面加载完成后隐藏加载界面
	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			loadView.setVisibility(View.GONE);
			retryBT.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();

	}

	// 初始化视图
	private void initView() {
		initActionBar();
		actionbarTitle.setText(this.getString(R.string.app_name));
		leftIV.setVisibility(View.VISIBLE);
		rightIV.setVisibility(View.GONE);
		contentWV = (WebView) findViewById(R.id.article_content);
		contentWV.setWebViewClient(myWebViewClient);
		WebSettings settings = contentWV.getSettings();
		// UTF-8 is used when the page declares no encoding, and the wide viewport with overview
		// mode fits the page width to the screen.
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		UIHelper.addWebImageShow(this, contentWV);
		loadView = findViewById(R.id.loading);
		retryBT = (TextView) findViewById(R.id.btn_retry);

	}

	// 加载关于页面
	private void initData() {
		contentWV.loadUrl(Constants.OPEN_URL + "about.html");
	}
}
