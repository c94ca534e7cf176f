// Stand-in for the Baidu map SDK's BaiduMapNavigation (com.baidu.mapapi.navi): opens a driving
// route in the map app, or in the web map.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

public final class BaiduMapNavigation {

	private BaiduMapNavigation() {
	}

	/**
	 * Opens the route in the map app through its baidumap: URI.
	 *
	 * @throws BaiduMapAppNotSupportNaviException when no installed app handles that URI
	 */
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		Uri uri = Uri.parse("baidumap://map/direction?origin=" + Uri.encode(place(para.startPoint, para.startName, "起点"))
				+ "&destination=" + Uri.encode(place(para.endPoint, para.endName, "终点")) + "&mode=driving");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			throw new BaiduMapAppNotSupportNaviException("no map app on this device handles " + uri.getScheme() + ":");
		}
		start(context, intent);
	}

	/** Opens the route in the browser's web map. */
	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		Uri uri = Uri.parse("http://api.map.baidu.com/direction?origin="
				+ Uri.encode(place(para.startPoint, para.startName, "起点")) + "&destination="
				+ Uri.encode(place(para.endPoint, para.endName, "终点")) + "&mode=driving&output=html");
		start(context, new Intent(Intent.ACTION_VIEW, uri));
	}

	private static String place(LatLng point, String name, String defaultName) {
		StringBuilder sb = new StringBuilder();
		if (point != null) {
			sb.append("latlng:").append(point.latitude).append(',').append(point.longitude).append('|');
		}
		sb.append("name:").append(TextUtils.isEmpty(name) ? defaultName : name);
		return sb.toString();
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
