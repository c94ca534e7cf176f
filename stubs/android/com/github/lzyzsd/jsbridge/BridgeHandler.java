// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served:
// a native handler that a page calls by name through BridgeWebView1.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

	/**
	 * Runs on the UI thread with the data string the page sent. function sends the reply to the
	 * page's callback; it is never null.
	 */
	void handler(String data, CallBackFunction function);
}
