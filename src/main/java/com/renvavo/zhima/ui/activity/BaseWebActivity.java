/*
 * Web page screen. It reads title, url and content from the launching intent, turning a null url
 * or content into an empty string, then sets up the action bar and a WebView. Back presses go
 * through the page history first. Loading progress drives the window progress bar and lifts
 * network image blocking at completion. Downloads are handed to whatever app handles the link, and
 * isDestory lets outside code check whether the activity has been destroyed.
 */
package com.renvavo.zhima.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class BaseWebActivity extends BaseActivity {
	public Activity activity;
	public WebView contentWV;
	public String title = "",url = "",content = "";
	public boolean isDestory = false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		// A window feature has to be requested before setContentView, which is why this call comes
 		// first.
 		requestWindowFeature((long) Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_web);
		// A missing title stays null, unlike url and content below.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		url = url==null?"":url;
		activity = this;
		content = getIntent().getStringExtra("content");
		content = content==null?"":content;
		initView();
	}

	private void initView() {
		initActionBar();
		actionbarTitle.setText(title);
		actionbarTitle.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				actionbarTitle.requestFocus();
			}
		}, 1000);
		contentWV = (WebView)findViewById(R.id.web_content);
		contentWV.requestFocus();
		contentWV.requestFocusFromTouch();
		leftParent.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		leftIV.setVisibility(View.VISIBLE);
		UIHelper.addWebImageShow(this, contentWV);
		contentWV.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The WebView reports 0 to 100, while the window progress bar runs 0 to 10000, so
				// 50 percent becomes 5000.
				int p = progress * 100;
				setSupportProgress(p);
				if (progress >= 100) {
					// Network images stay blocked until the page reports full progress.
					contentWV.getSettings().setBlockNetworkImage(false);
				}
			}
		});
		contentWV.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Makes sure the WebView holds focus on each tap; returning false leaves the
					// event to the WebView's own handling.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					v.performClick();
					break;
				}
				return false;
			}
		});
		
		//设置下载监听
		contentWV.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Nothing is downloaded here: an ACTION_VIEW intent hands the URL to another app,
				// such as a browser.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});  // 设置下载监听
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}
	
	@Override
	public void onBackPressed() {
		// Goes back one page when an earlier history entry exists; otherwise back closes the
		// activity.
		if(contentWV.canGoBack()){
			contentWV.goBack();
		}else{
			super.onBackPressed();
		}
	}
}
