// Stand-in for the Baidu map SDK's BaiduMapOptions (com.baidu.mapapi.map): the initial state of
// a MapView.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {

	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		this.mapStatus = status;
		return this;
	}
}
