// Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException (com.baidu.mapapi.navi):
// no map app on the device can navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
