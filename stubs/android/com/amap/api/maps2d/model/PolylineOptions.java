// Stand-in for the AMap 2D map SDK's PolylineOptions (com.amap.api.maps2d.model): the points,
// width and colour of a line to add.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10f;
	private int color = 0xFF000000;

	public PolylineOptions add(LatLng... latLngs) {
		Collections.addAll(points, latLngs);
		return this;
	}

	/** Line width in pixels. */
	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
