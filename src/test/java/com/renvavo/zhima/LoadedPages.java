package com.renvavo.zhima;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A WebView shadow that keeps every page a web view was asked to load (javascript: calls aside). */
@Implements(WebView.class)
public class LoadedPages extends ShadowWebView {

	private final List<String> pages = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (!url.startsWith("javascript:")) {
			pages.add(url);
		}
		super.loadUrl(url);
	}

	/** The last page the web view loaded, or null. */
	public static String lastPage(WebView wv) {
		List<String> p = ((LoadedPages) org.robolectric.shadow.api.Shadow.extract(wv)).pages;
		return p.isEmpty() ? null : p.get(p.size() - 1);
	}
}
