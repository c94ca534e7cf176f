// Stand-in for the AMap 2D map SDK's MapView (com.amap.api.maps2d): a plain view that holds an
// AMap and draws its lines and markers around the camera centre (Web Mercator projection, no tiles).
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;

/**
 * Each polyline vertex and marker is projected to Web Mercator pixels on a world 256·2^zoom pixels
 * wide, then shifted so the camera target sits at the view centre. Unlike the SDK's view, this one
 * handles no touch, so the map can't be panned or zoomed by gestures and markers can't be tapped
 * or dragged. It never draws marker titles or info windows. A marker with no usable icon is drawn
 * as a filled circle, not as the SDK's default marker image.
 */
public class MapView extends View {

	private static final String KEY_LAT = "amap.camera.lat";
	private static final String KEY_LNG = "amap.camera.lng";
	private static final String KEY_ZOOM = "amap.camera.zoom";

	private final AMap map = new AMap(this);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
	private boolean resumed;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xEE));
		markerPaint.setColor(Color.rgb(0xE8, 0x45, 0x4B));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public AMap getMap() {
		return map;
	}

	/** Takes back the camera saved by onSaveInstanceState, when the bundle holds one. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			map.restoreCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LAT),
					savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = map.getCameraPosition();
		outState.putDouble(KEY_LAT, camera.target.latitude);
		outState.putDouble(KEY_LNG, camera.target.longitude);
		outState.putFloat(KEY_ZOOM, camera.zoom);
	}

	public void onResume() {
		resumed = true;
		invalidate();
	}

	public void onPause() {
		resumed = false;
	}

	public boolean isResumed() {
		return resumed;
	}

	public void onDestroy() {
		resumed = false;
		map.clear();
		for (int i = 0; i < icons.size(); i++) {
			icons.valueAt(i).recycle();
		}
		icons.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (right > left && bottom > top) {
			map.onViewLaidOut();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CameraPosition camera = map.getCameraPosition();
		double worldSize = 256.0 * Math.pow(2.0, camera.zoom);
		double cx = projectX(camera.target, worldSize);
		double cy = projectY(camera.target, worldSize);
		for (Polyline line : map.getPolylines()) {
			linePaint.setColor(line.getColor());
			linePaint.setStrokeWidth(line.getWidth());
			List<LatLng> points = line.getPoints();
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine((float) (getWidth() / 2.0 + projectX(points.get(i - 1), worldSize) - cx),
						(float) (getHeight() / 2.0 + projectY(points.get(i - 1), worldSize) - cy),
						(float) (getWidth() / 2.0 + projectX(points.get(i), worldSize) - cx),
						(float) (getHeight() / 2.0 + projectY(points.get(i), worldSize) - cy), linePaint);
			}
		}
		for (Marker marker : map.getMapScreenMarkers()) {
			if (marker.getPosition() == null) {
				continue;
			}
			float x = (float) (getWidth() / 2.0 + projectX(marker.getPosition(), worldSize) - cx);
			float y = (float) (getHeight() / 2.0 + projectY(marker.getPosition(), worldSize) - cy);
			Bitmap icon = marker.getIcon() == null ? null : iconFor(marker.getIcon().getResourceId());
			if (icon != null) {
				// Anchored at the middle of its bottom edge, like a pin.
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
			} else {
				canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, markerPaint);
			}
		}
	}

	private Bitmap iconFor(int resourceId) {
		Bitmap icon = icons.get(resourceId);
		if (icon == null && resourceId != 0) {
			icon = BitmapFactory.decodeResource(getResources(), resourceId);
			if (icon != null) {
				icons.put(resourceId, icon);
			}
		}
		return icon;
	}

	private static double projectX(LatLng point, double worldSize) {
		return (point.longitude + 180.0) / 360.0 * worldSize;
	}

	private static double projectY(LatLng point, double worldSize) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, point.latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
