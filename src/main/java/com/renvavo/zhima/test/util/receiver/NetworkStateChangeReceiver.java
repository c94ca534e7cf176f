/*
 * Watches connectivity broadcasts and calls the registered listeners only when the network type
 * differs from the last one seen. The listener list, the single receiver and the last state are
 * static and guarded by the class lock. Registering the first listener creates the receiver on the
 * application context and records the current state. Removing the last listener unregisters the
 * receiver. onReceive copies the list under the lock and calls the listeners outside it, so a
 * listener may register or unregister during its own callback.
 */
package com.renvavo.zhima.test.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the network changes (Wi-Fi, mobile or none). It is registered on
 * the application while at least one listener is registered.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

	/** getNetworkState values. */
	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;

	public interface INetworkStateListener {
		/** @param networkType NETWORK_NONE, NETWORK_MOBILE or NETWORK_WIFI */
		void onNetworkChanged(int networkType);
	}

	private static final List<INetworkStateListener> sListeners = new ArrayList<INetworkStateListener>();
	private static NetworkStateChangeReceiver sReceiver;
	private static int sLastState = Integer.MIN_VALUE;

	public static boolean isNetworkConnected(Context context) {
		return getNetworkState(context) != NETWORK_NONE;
	}

	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return NETWORK_NONE;
		}
		// Any connected type other than Wi-Fi, for example Ethernet, counts as NETWORK_MOBILE.
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	public static synchronized void registerListener(INetworkStateListener listener) {
		// Null and already registered listeners are ignored, so each listener is called at most
		// once per change.
		if (listener == null || sListeners.contains(listener)) {
			return;
		}
		sListeners.add(listener);
		if (sReceiver == null) {
			Context app = com.renvavo.zhima.AppContext.getInstance();
			sReceiver = new NetworkStateChangeReceiver();
			// The state is recorded before registering, so a broadcast that reports the same state
			// calls no listener.
			sLastState = getNetworkState(app);
			app.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static synchronized void unregisterListener(INetworkStateListener listener) {
		sListeners.remove(listener);
		if (sListeners.isEmpty() && sReceiver != null) {
			try {
				com.renvavo.zhima.AppContext.getInstance().unregisterReceiver(sReceiver);
			} catch (IllegalArgumentException e) {
				// not registered any more
			}
			sReceiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = getNetworkState(context);
		List<INetworkStateListener> copy;
		synchronized (NetworkStateChangeReceiver.class) {
			if (state == sLastState) {
				return;
			}
			sLastState = state;
			copy = new ArrayList<INetworkStateListener>(sListeners);
		}
		for (INetworkStateListener l : copy) {
			l.onNetworkChanged(state);
		}
	}
}
