// Stand-in for the AMap 2D map SDK's BitmapDescriptor (com.amap.api.maps2d.model): the image of
// a marker, named by its drawable resource.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
