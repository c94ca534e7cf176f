// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): records the application
// context and reports a missing network with the SDK's "network error" broadcast.
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class SDKInitializer {

	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	private static Context appContext;

	private SDKInitializer() {
	}

	@SuppressWarnings("deprecation")
	public static void initialize(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		try {
			info = cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			// without ACCESS_NETWORK_STATE the state is unknown; nothing is reported
			return;
		}
		if (info == null || !info.isConnected()) {
			appContext.sendBroadcast(new Intent(SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR));
		}
	}

	/** The context given to initialize, or null before it ran. */
	public static Context getContext() {
		return appContext;
	}
}
