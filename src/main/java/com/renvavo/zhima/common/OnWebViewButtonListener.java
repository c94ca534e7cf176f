package com.renvavo.zhima.common;

/**
 * Called by a page (window.mWebViewButtonListener) when its share button is tapped.
 */
public interface OnWebViewButtonListener {

	void onButtonClick(String imageUrl, String url, String title);
}
