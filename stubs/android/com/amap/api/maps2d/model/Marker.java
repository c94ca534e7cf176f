// Stand-in for the AMap 2D map SDK's Marker (com.amap.api.maps2d.model): a marker on the map.
package com.amap.api.maps2d.model;

public final class Marker {

	private LatLng position;
	private final BitmapDescriptor icon;
	private final boolean draggable;
	private final String title;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.draggable = options.isDraggable();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
