package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

public class WebToPayActivity extends BaseWebActivity {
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
		contentWV.setWebViewClient(myWebViewClient);
		/* 设置默认编码格式 */
		contentWV.getSettings().setDefaultTextEncodingName("utf-8");
		contentWV.getSettings().setUseWideViewPort(true);
		contentWV.getSettings().setLoadWithOverviewMode(true);
		contentWV.getSettings().setSupportZoom(true);// 设置缩放
		contentWV.getSettings().setJavaScriptEnabled(true);
		contentWV.getSettings().setBuiltInZoomControls(true);
		contentWV.getSettings().setDefaultFontSize(15);
		StringBuilder builder;
		String[] s = url.split("\\?");
		Map<String, String> map = AppConfig.getMap(app);
		Set<String> set = map.keySet();
		builder = new StringBuilder(set.size() * 4);
		for (String key : set) {
			builder.append(key);
			builder.append("=");
			builder.append(map.get(key));
			builder.append("&");
		}
		byte[] post;
		if (s.length > 1) {
			builder.append(s[1]);
			post = EncodingUtils.getBytes(builder.toString(), "BASE64");
		} else {
			post = EncodingUtils.getBytes(builder.toString(), "BASE64");
		}
		AppConfig.getMap(app);
		contentWV.postUrl(s[0], post);
	}

	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			if (!StringUtils.isEmpty(url)) {
				try {
					if (url.startsWith("http://order:result")) {
						url = url.replace("http://order:result/", "");
						UIHelper.startPaymentResultActivity(activity,
								URLDecoder.decode(url, "utf-8"));
						return true;
					} else if (url.startsWith("http://order:confirm")) {
						// The Pay object comes from this activity's own launching intent under
						// "pay".
						Pay pay = (Pay) (getIntent()
								.getSerializableExtra("pay"));
						url = url.replace("http://order:confirm/", "");
						UIHelper.startPaymentActivity(activity, pay,
								URLDecoder.decode(url, "utf-8"));
						return true;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Other links, and any whose decoding threw, return false and load normally.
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
