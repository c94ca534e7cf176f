package com.renvavo.zhima.common;

/**
 * Called by a page (window.mWebViewImageListener) when one of its pictures is tapped.
 */
public interface OnWebViewImageListener {

	/**
	 * @param bigImageUrl comma list of the page's big pictures
	 * @param currentItem index of the tapped one
	 */
	void onImageClick(String bigImageUrl, int currentItem);
}
