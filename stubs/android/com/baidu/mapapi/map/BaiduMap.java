// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the map model behind a
// MapView, keeping its overlays and map status.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BaiduMap {

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus;

	BaiduMap(MapView mapView, MapStatus status) {
		this.mapView = mapView;
		this.mapStatus = status != null ? status : new MapStatus.Builder().build();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public void clear() {
		overlays.clear();
		mapView.invalidate();
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatus status) {
		this.mapStatus = status;
		mapView.invalidate();
	}
}
