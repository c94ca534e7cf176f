// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which is not served:
// the reply path of one bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

	/** Delivers data as the answer of the call this function belongs to. */
	void onCallBack(String data);
}
