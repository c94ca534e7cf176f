// Stand-in for the AMap 2D map SDK's MarkerOptions (com.amap.api.maps2d.model): the position,
// image, title and draggability of a marker to add.
package com.amap.api.maps2d.model;

public final class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private boolean draggable;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return position;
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
