package com.renvavo.zhima.web;

import android.location.Address;
import android.location.Geocoder;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shadows the web tests use: a WebView that keeps every URL loaded, and a Geocoder naming one city. */
final class PageShadows {

	private PageShadows() {
	}

	/** Keeps the URLs loaded into a view (the native-to-page javascript: calls among them). */
	@Implements(WebView.class)
	public static class LoadedUrls extends ShadowWebView {
		final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	/** Every Geocoder answers with the addresses set here. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}
}
