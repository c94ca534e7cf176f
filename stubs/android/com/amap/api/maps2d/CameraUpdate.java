// Stand-in for the AMap 2D map SDK's CameraUpdate (com.amap.api.maps2d): a camera move to apply.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
