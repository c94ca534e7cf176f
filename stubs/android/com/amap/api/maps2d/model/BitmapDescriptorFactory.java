// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory (com.amap.api.maps2d.model).
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** A marker image from a drawable resource; the map view decodes it when drawing. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
