/*
 * Retries the server's version check in the background, making up to MAX_TRIES requests. It stores
 * the parsed record, or null, under "SYSTEM_UPDATE" and then stops itself.
 */
package com.renvavo.zhima.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Update;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

/**
 * Started by the welcome screen when its version check failed: asks the server for the version
 * record again in the background, keeps it as "SYSTEM_UPDATE" like the welcome screen does, and
 * stops.
 */
public class InitService extends Service {
	private static final int MAX_TRIES = 3;
	private int tries = 0;
	private boolean running = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While a check is in progress, further start commands are ignored, so only one chain of
		// requests runs.
		if (!running) {
			running = true;
			tries = 0;
			checkVersion();
		}
		// START_NOT_STICKY means the system does not restart the check if the process is killed.
		return START_NOT_STICKY;
	}

	private void checkVersion() {
		AppContext app = AppContext.getInstance();
		// tries counts every request, including the first, so MAX_TRIES 3 allows the first request
		// plus two retries.
		tries++;
		String url = Constants.API_ROOT + "check_version.do?verStr=" + app.getAppVersionName() + "&type=android";
		StringRequest request = new StringRequest(0, url, versionListener);
		app.addRequestQueue(0, request, false, 7000, false, this);
	}

	private RequestListener<String> versionListener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			ParseUtils.ServerDataEntity<Update> sde = ParseUtils.parseUpdate(response);
			// A reply that fails to parse or is not ok saves null and finishes without retrying.
			Update u = (sde != null && sde.isOk()) ? sde.getEntity() : null;
			AppContext.getInstance().saveObject("SYSTEM_UPDATE", u);
			finishWork();
		}

		@Override
		protected void onError(int what, int code, String message) {
			// Only request errors lead to a retry, and each retry calls checkVersion again.
			if (tries < MAX_TRIES) {
				checkVersion();
			} else {
				finishWork();
			}
		}
	};

	private void finishWork() {
		running = false;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
