/*
 * Shows a Baidu map centred on coordinates from the intent, with a marker and an address line, and
 * offers navigation from the user's stored position. onCreate registers SDKReceiver, initializes
 * the SDK and builds the MapView before setContentView, because initMap adds that view into the
 * layout's container. The MapView is told of the activity's pause, resume and destroy. The
 * navigate button appears only when a stored position exists, and its listener opens either the
 * Baidu Maps app or the web map.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.renvavo.zhima.R;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapActivity extends BaseActivity {
	private MapView mapView;
	Double lat;
	Double lng;
	private BaiduMap baiduMap;
	private LinearLayout container;

	/**
	 * 覆盖物要显示的地址
	 */
	private TextView addressText;
	
	// 覆盖物要显示的位置
	private LatLng location;
	private SDKReceiver sdkReceiver;

	Activity self = this;

	/**
	 * Gathers the names of all installed packages and checks whether the given name is among them;
	 * a null package list yields false.
	 */
	final boolean isAppInstalled(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();

		if (packages != null) {

			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				packageNames.add(packageInfo.packageName);
			}
		}
		return packageNames.contains(uri);
	}

	private void initViews() {
		initActionBar();
		String title = getIntent().getStringExtra("title");
		leftParent.setVisibility(View.VISIBLE);
		rightParent.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		actionbarTitle.setText(TextUtils.isEmpty(title) ? "地图" : title);
		SharedPreferences pf = app.getLocationPreference();
		// The stored coordinates are floats that default to 0. Both must be positive to offer
		// navigation, so with no stored position (0, 0) the button stays hidden.
		Double _lat = (double) pf.getFloat("USER_LAT", 0f);
		Double _lng = (double) pf.getFloat("USER_LNG", 0f);
		if (_lat > 0 && _lng > 0) {
			rightTV.setVisibility(View.VISIBLE);
			rightTV.setText("导航");
			rightParent.setOnClickListener(new NavigateClickListener(this, _lat, _lng));
		}
		container = (LinearLayout) findViewById(R.id.container);
		addressText = (TextView) findViewById(R.id.address);
	}

	private void initMap() {

		container.addView(mapView);
		baiduMap = mapView.getMap();

		BitmapDescriptor bitmap = null;
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker2_xhdpi);
		// The marker is added only when the intent carried coordinates; otherwise the map keeps
		// its default view.
		if (location != null) {
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions option = new MarkerOptions().position(location).icon(bitmap);
			baiduMap.addOverlay(option);
		}
		String addr = getIntent().getStringExtra("address");
		// A missing address extra shows an empty line rather than the text "null".
		addressText.setText(addr == null ? "" : addr);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		sdkReceiver = new SDKReceiver(this);
		registerReceiver(sdkReceiver, iFilter);

		// Initialized before any MapView is constructed below.
		SDKInitializer.initialize(app);

		Intent intent = getIntent();

		// Both extras are needed: with only one of them, the map opens with default options and
		// location stays null.
		if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
			Bundle extras = intent.getExtras();
			lat = extras.getDouble("lat");
			lng = extras.getDouble("lng");
			location = new LatLng(lat, lng);
			MapStatus mapStatus = new MapStatus.Builder().target(location).build();
			// 定义MapViewOptions
			BaiduMapOptions mapOptions = new BaiduMapOptions().mapStatus(mapStatus);
			// 定义MapView的构造参数
			mapView = new MapView(this, mapOptions);

		}

		else

		{
			mapView = new MapView(this, new BaiduMapOptions());
		}

		setContentView(R.layout.activity_detail_map);
		initViews();
		initMap();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Releases the map view and unregisters the receiver that onCreate registered.
		mapView.onDestroy();
		unregisterReceiver(sdkReceiver);

	}

	@Override
	protected void onPause() {// MapView的生命周期与Activity同步，当activity挂起时需调用//MapView.onPause()
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		mapView.onResume();
	}

	/**
	 * Opens navigation in the Baidu Maps app with fixed start and end labels. If the app cannot
	 * navigate, the exception is only printed and nothing else happens.
	 */
	public void startNavi(double slat, double slng, double elat, double elng) {
		// 构建 导航参数
		NaviPara para = new NaviPara();

		LatLng startPoint = new LatLng(slat, slng);
		LatLng endPoint = new LatLng(elat, elng);
		para.startPoint = startPoint;
		para.startName = "从这里开始";
		para.endPoint = endPoint;
		para.endName = "到这里结束";

		try {

			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 启动web 百度地图导航功能
	 */
	public void startWebNavi(double slat, double slng, double elat, double elng) {
		// Takes the same points as startNavi but sets no names, and opens them in the web map.
		LatLng startPoint = new LatLng(slat, slng);
		LatLng endPoint = new LatLng(elat, elng);

		// 构建 导航参数
		NaviPara para = new NaviPara();

		para.startPoint = startPoint;

		para.endPoint = endPoint;

		// 调起web 百度地图
		BaiduMapNavigation.openWebBaiduMapNavi(para, this);
	}

	/**
	 * Navigates from the stored user position to the shown place: in the Baidu Maps app when it is
	 * installed, else in the web map.
	 */
	class NavigateClickListener implements View.OnClickListener {
		private final BaiduMapActivity activity;
		private final double startLat, startLng;

		NavigateClickListener(BaiduMapActivity activity, double startLat, double startLng) {
			this.activity = activity;
			this.startLat = startLat;
			this.startLng = startLng;
		}

		@Override
		public void onClick(View v) {
			// location is set together with lat and lng, so this guard also keeps the lat and lng
			// unboxed below from being null.
			if (location == null) {
				return;
			}
			if (isAppInstalled(activity, "com.baidu.BaiduMap")) {
				activity.startNavi(startLat, startLng, lat, lng);
			} else {
				activity.startWebNavi(startLat, startLng, lat, lng);
			}
		}
	}

}
