/*
 * Wraps MobclickAgent analytics calls behind two gates: the static mStatistics flag and
 * isDebugMode(). isDebugMode() returns false, so every call is passed on while mStatistics is
 * true. initUmengAnalaytics switches off the agent's automatic activity-duration tracking. Pages
 * are instead reported by class name through onPageStart and onPageEnd. onPageResume and
 * onPagePause call those before forwarding the resume or pause to the agent. getDeviceInfo is
 * separate: it builds a small JSON string from a MAC address and a device id.
 */
package com.renvavo.zhima.analytics;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AnalyticsUtil {
	/**
	 * Private and never reassigned in this class, so it stays true.
	 */
	private static boolean mStatistics = true;

	/**
	 * Returns false unconditionally, so each !isDebugMode() check passes.
	 */
	private static boolean isDebugMode() {
		return false;
	}

	public static void initUmengAnalaytics(Context context) {
		if (mStatistics) {
			if (!isDebugMode()) {
				MobclickAgent.openActivityDurationTrack(false);
				MobclickAgent.updateOnlineConfig(context);
			}
		}
	}

	/**
	 * Records the page start before the agent's onResume, mirroring onPagePause, which ends the
	 * page before onPause. Pass the same className to both so the start and the end refer to one
	 * page.
	 */
	public static void onPageResume(Context context, String className) {
		if (mStatistics) {
			if (!isDebugMode()) {
				onPageStart(className);
				MobclickAgent.onResume(context);
			}
		}
	}
    
	public static void onPageStart(String className) {
		// A null or empty class name skips only the page start. onPageResume still calls onResume
		// in that case.
		if(!TextUtils.isEmpty(className)){
			if (mStatistics) {
				if (!isDebugMode()) {
					MobclickAgent.onPageStart(className);
				}
			}
		}
	}

	public static void onPagePause(Context context, String className) {
		if (mStatistics) {
			if (!isDebugMode()) {
				onPageEnd(className);
				MobclickAgent.onPause(context);
			}
		}
	}
    
	public static void onPageEnd(String className) {
		if(!TextUtils.isEmpty(className)){
			if (mStatistics) {
				if (!isDebugMode()) {
					MobclickAgent.onPageEnd(className);
				}
			}
		}
	}

	/**
	 * The device id falls back in order: the telephony id, then the Wi-Fi MAC, then ANDROID_ID.
	 * Each fallback is taken only when the previous value is null or empty. Any exception along
	 * the way is printed and null is returned in place of the JSON.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
