// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location): reports the
// device's newest last-known fix (any provider) with the city from the platform Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

	private final Context context;
	/** One geocoder per client, made when the platform has one. */
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	/** Reports one result and, with an interval set, schedules the next one. */
	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			AMapLocation location = locate();
			if (listener != null) {
				listener.onLocationChanged(location);
			}
			if (started && option.getInterval() > 0) {
				handler.postDelayed(this, option.getInterval());
			}
		}
	};

	public AMapLocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		this.geocoder = Geocoder.isPresent() ? new Geocoder(this.context, Locale.getDefault()) : null;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option != null ? option : new AMapLocationClientOption();
	}

	/** The first result arrives on the main thread right after this call returns. */
	public void startLocation() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locateTask);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(locateTask);
	}

	public boolean isStarted() {
		return started;
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		boolean denied = false;
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location fix = manager.getLastKnownLocation(provider);
					if (fix != null && (best == null || fix.getTime() > best.getTime())) {
						best = fix;
					}
				} catch (SecurityException e) {
					denied = true;
				} catch (IllegalArgumentException e) {
					// provider went away between the listing and the query
				}
			}
		}
		if (best == null) {
			AMapLocation failure = new AMapLocation(LocationManager.GPS_PROVIDER);
			failure.setErrorCode(denied ? AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION
					: AMapLocation.ERROR_CODE_FAILURE_LOCATION);
			return failure;
		}
		AMapLocation location = new AMapLocation(best);
		location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
		location.setCity(cityOf(best));
		return location;
	}

	/** The locality of the fix, or its sub-admin area; "" when the Geocoder cannot tell. */
	@SuppressWarnings("deprecation")
	private String cityOf(Location fix) {
		if (geocoder == null) {
			return "";
		}
		try {
			List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				if (!TextUtils.isEmpty(address.getLocality())) {
					return address.getLocality();
				}
				if (!TextUtils.isEmpty(address.getSubAdminArea())) {
					return address.getSubAdminArea();
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			// no network geocoder or a bad coordinate: the city stays unknown
		}
		return "";
	}
}
