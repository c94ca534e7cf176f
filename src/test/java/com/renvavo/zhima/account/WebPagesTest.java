package com.renvavo.zhima.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.WebActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The web page screens: each loads its page from the server with the user's headers. */
public class WebPagesTest extends AccountTestBase {

	/**
	 * Starts WebActivity with the intent, checks its WebView was asked for the intent's url with
	 * AppConfig.getMap's headers, and fetches that page from the server as the WebView would.
	 */
	static String open(Intent i) {
		WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		return loaded((WebView) w.findViewById(R.id.web_content), i.getStringExtra("url"));
	}

	static String loaded(WebView wv, String url) {
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(wv).getLastAdditionalHttpHeaders();
		assertEquals(AppConfig.getMap(AppContext.getInstance()), headers);
		return fetch(url, headers);
	}

	static String fetch(String url, Map<String, String> headers) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			assertEquals(200, c.getResponseCode());
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(url, e);
		}
	}
}
