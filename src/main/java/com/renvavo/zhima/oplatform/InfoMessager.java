/*
 * Shows short text messages as a single reused bottom-aligned toast. Every request is posted to a
 * main-looper handler, so it can be called from any thread. The first call builds the toast from
 * the application context, and later calls only change its text and duration and show it again.
 */
package com.renvavo.zhima.oplatform;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class InfoMessager {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();
	private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);

	public static void showMessage(final Context act, String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT); 
	}
	public static void showMessage(final Context act, int msg) {
		showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg, final int len) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						// On API level 14 or lower, the visible toast is cancelled before its text
						// changes.
						if (sysVersion <= 14) {
							toast.cancel();
						}
						toast.setText(msg);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(act.getApplicationContext(), msg, len);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
					}
					toast.show();
				}
			}
		});
	}
}
