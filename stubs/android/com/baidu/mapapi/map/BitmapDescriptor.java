// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): the image of a
// marker, named by its drawable resource.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
