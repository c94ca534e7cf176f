package com.renvavo.zhima.payment;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView with postUrl kept, so a test can send the posted page request as the WebView would. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

	public String postedUrl;
	public byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}
