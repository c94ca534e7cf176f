/*
 * Shows one place on an AMap 2D map with a marker, a title and an address, taken from the Intent
 * extras "lat", "lng", "title" and "address". onCreate attaches the MapView to the activity
 * lifecycle, builds the top bar, gets the map, drops the marker and registers for the load event.
 * When the map loads, onMapLoaded centres the camera on the marker. When the last saved position
 * has a positive latitude and longitude, a right-hand button opens RouteActivity with that
 * position as start and this place as end.
 */
package com.renvavo.zhima.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.CommonTopBar;
import com.renvavo.zhima.ui.widget.LoadingDialog;

public class GaoDeMapActivity extends BaseActivity implements AMap.OnMapLoadedListener {

    private MapView mMapView;
    private CommonTopBar mTopBar = null;

    private AMap aMap;

    private LoadingDialog loadingDialog;
    private LatLng postion;
    private TextView addressTV;
    private Double latEnd,lngEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
         Intent intent = getIntent();
        // mMapView and postion are set only inside this branch, yet drawMap and the lifecycle
        // methods use both, so callers must supply both extras.
        if(intent.hasExtra("lat")&&intent.hasExtra("lng")){
            Bundle b=intent.getExtras();
            latEnd= b.getDouble("lat");
            lngEnd= b.getDouble("lng");
            postion=new LatLng(latEnd,lngEnd);
            mMapView = (MapView) findViewById(R.id.map);
            //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
            mMapView.onCreate(savedInstanceState);
        }
        // Order matters: initView creates addressTV, which drawMap fills. drawMap assigns aMap,
        // which initListener uses.
        initView();
        drawMap();
        initListener();
    }

    private void initListener() {
        aMap.setOnMapLoadedListener(this); // 设置amap加载成功事件监听器
    }

    private void initView() {
        mTopBar = (CommonTopBar) findViewById(R.id.topbar);
        String title = getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(title)) {
            title = "地图";
        }
        // A title longer than 12 characters becomes its first 11 plus "...", e.g. a 15-character
        // title shows 11 characters and the ellipsis.
        if (title.length() > 12) {
            title = title.substring(0, 11) + "...";
        }
        mTopBar.getMiddleTextView().setText(title);
        mTopBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Hidden by default; the block below shows it only when a saved position passes the
        // positive check.
        mTopBar.getRightTextView1().setVisibility(View.INVISIBLE);
        addressTV = (TextView) findViewById(R.id.address);
        loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
        loadingDialog.setText("路径规划中");
        final Double latStart = Double.valueOf( AppContext.getInstance().getLastLatitude());
        final Double lngStart = Double.valueOf( AppContext.getInstance().getLastLongitude());
        final String city = AppContext.getInstance().getLastCity();
         // A value of 0 or less on either axis counts as no saved position, which also excludes
         // any southern or western coordinates.
         if (latStart > 0 && lngStart > 0) {
             mTopBar.getRightTextView1().setVisibility(View.VISIBLE);
             mTopBar.getRightTextView1().setText("导航");
             mTopBar.getRightTextView1().setTextColor(getResources().getColor(R.color.text_red));
            mTopBar.getRightTextView1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GaoDeMapActivity.this,RouteActivity.class);
                    // Brings an existing RouteActivity to the front instead of stacking a second
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("latStart", latStart );
                    intent.putExtra("lngStart", lngStart );
                    intent.putExtra("latEnd", latEnd);
                    intent.putExtra("lngEnd", lngEnd);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }
            });
        }
    }


    private void drawMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        String address = getIntent().getStringExtra("address");
        // A missing address extra shows as empty text.
        addressTV.setText(address == null ? "" : address);
        addMarkersToMap();
    }


    private void addMarkersToMap() {
        // The marker is placed once at the Intent position.
        aMap.addMarker(new MarkerOptions()
                .position(postion)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_gcoding))
                .draggable(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView needs each activity lifecycle event forwarded to it, as done here and in
        // onResume and onDestroy.
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Camera centring waits for this load event, registered in initListener, and uses zoom level
     * 12.
     */
    @Override
    public void onMapLoaded() {
        // 将镜头移到标记位置
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(postion, 12));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state in the Bundle that onCreate later passes back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }
}
