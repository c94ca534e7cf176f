// Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map): the map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	/** Centre used when none is given (Beijing). */
	static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);
	static final float DEFAULT_ZOOM = 12f;

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target = DEFAULT_TARGET;
		private float zoom = DEFAULT_ZOOM;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}

	@Override
	public String toString() {
		return "target: " + target + ", zoom: " + zoom;
	}
}
