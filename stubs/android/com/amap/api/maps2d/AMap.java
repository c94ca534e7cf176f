// Stand-in for the AMap 2D map SDK's AMap (com.amap.api.maps2d): the map model behind a MapView,
// keeping its markers, lines and camera position.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private OnMapLoadedListener onMapLoadedListener;
	private boolean loaded;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		mapView.invalidate();
		return polyline;
	}

	/** The lines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(polylines);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		mapView.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.position;
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		cameraPosition = new CameraPosition(next.target != null ? next.target : cameraPosition.target, zoom);
		mapView.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Called back once the view has its size; at once (posted) if that already happened. */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		this.onMapLoadedListener = listener;
		if (loaded) {
			postLoaded();
		}
	}

	void onViewLaidOut() {
		if (!loaded) {
			loaded = true;
			postLoaded();
		}
	}

	private void postLoaded() {
		mapView.post(new Runnable() {
			@Override
			public void run() {
				if (onMapLoadedListener != null) {
					onMapLoadedListener.onMapLoaded();
				}
			}
		});
	}

	void restoreCamera(CameraPosition position) {
		cameraPosition = position;
	}
}
