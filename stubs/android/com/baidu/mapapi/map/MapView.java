// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain view that holds a
// BaiduMap and draws its markers around the map centre (Web Mercator projection, no tiles).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Each Marker overlay is projected to Web Mercator pixels around the map-status centre. Every
 * other overlay type is skipped, where the SDK's view also draws lines, polygons and the rest.
 * This view handles no touch, so the map can't be panned or zoomed by gestures.
 */
public final class MapView extends View {

	private final BaiduMap map;
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
	private boolean resumed;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(this, options == null ? null : options.mapStatus);
		setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xEE));
		markerPaint.setColor(Color.rgb(0x3B, 0x7C, 0xEB));
	}

	public BaiduMap getMap() {
		return map;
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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		double worldSize = 256.0 * Math.pow(2.0, status.zoom);
		double cx = projectX(status.target, worldSize);
		double cy = projectY(status.target, worldSize);
		for (Overlay overlay : map.getOverlays()) {
			if (!(overlay instanceof Marker) || ((Marker) overlay).getPosition() == null) {
				continue;
			}
			Marker marker = (Marker) overlay;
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
