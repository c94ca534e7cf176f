/*
 * Shows a map screen built in code: a text line above a map view that fills the rest. onCreate
 * reads up to two points from the intent extras and marks each point it has. When both exist it
 * joins them with a line, writes the great-circle distance and centres the camera on their
 * midpoint at a zoom scaled to that distance. The activity lifecycle calls are passed on to the
 * map view.
 */
package com.renvavo.zhima.location;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.BaseActivity;

/**
 * 路线: the way from the current position (latStart/lngStart) to the place (latEnd/lngEnd), as a
 * marker at each end joined by a line, with the straight distance above the map.
 */
public class RouteActivity extends BaseActivity {

    private MapView mMapView;
    private TextView infoTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        infoTV = new TextView(this);
        // Ten density-independent pixels in pixels, e.g. 30 at density 3.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        infoTV.setPadding(pad, pad, pad, pad);
        root.addView(infoTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMapView = new MapView(this);
        // Height 0 with weight 1 gives the map all the height left under the text.
        root.addView(mMapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The map view needs its own onCreate before getMap is used in drawRoute.
        mMapView.onCreate(savedInstanceState);
        drawRoute();
    }

    private Double getCoordinate(String key) {
        // A missing extra, or one not stored as a number (such as a string), gives null.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    private void drawRoute() {
        Double latStart = getCoordinate("latStart"), lngStart = getCoordinate("lngStart");
        Double latEnd = getCoordinate("latEnd"), lngEnd = getCoordinate("lngEnd");
        String city = getIntent().getStringExtra("city");
        AMap aMap = mMapView.getMap();
        // A point exists only when both of its coordinates are present.
        LatLng start = latStart != null && lngStart != null ? new LatLng(latStart, lngStart) : null;
        LatLng end = latEnd != null && lngEnd != null ? new LatLng(latEnd, lngEnd) : null;
        if (start != null) {
            aMap.addMarker(new MarkerOptions().position(start).title("我的位置")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
        }
        if (end != null) {
            aMap.addMarker(new MarkerOptions().position(end).title("目的地")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
        }
        if (start != null && end != null) {
            aMap.addPolyline(new PolylineOptions().add(start, end).width(8).color(Color.BLUE));
            double km = distanceKm(start, end);
            infoTV.setText((city == null ? "" : city + "  ") + "我的位置 → 目的地  约"
                    + String.format("%.1f", km) + "公里");
            // The camera target is the plain average of the two points' coordinates.
            LatLng middle = new LatLng((latStart + latEnd) / 2, (lngStart + lngEnd) / 2);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(middle, zoomFor(km)));
        } else {
            // Only the start is checked here, so when both points are missing the text reports the
            // current position.
            infoTV.setText(start == null ? "无法获取当前位置" : "无法获取目的地位置");
            LatLng known = start != null ? start : end;
            if (known != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(known, 12));
            }
        }
    }

    /** Great-circle distance in kilometres. */
    private static double distanceKm(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        // Haversine formula; 6371 is the Earth's mean radius in kilometres.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A zoom level at which both ends fit: about 40 km across at zoom 10, halving per level. */
    private static float zoomFor(double km) {
        // Zoom is 10 minus log2 of km/40: 40 km gives 10, 10 km gives 12; distances under 0.1 km
        // count as 0.1, and the result is clamped to 3..17.
        float zoom = (float) (10 - Math.log(Math.max(km, 0.1) / 40) / Math.log(2));
        return Math.max(3, Math.min(17, zoom));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the map view, as MapView requires.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
