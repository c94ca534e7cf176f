// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): a platform Location
// plus the city and an error code (0 when the fix succeeded).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public static final int LOCATION_SUCCESS = 0;
	/** No fix is known to the device. */
	public static final int ERROR_CODE_FAILURE_LOCATION = 6;
	/** The app may not read the device's location. */
	public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

	private int errorCode = LOCATION_SUCCESS;
	private String city = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** The city of the fix, "" when it is not known. */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city == null ? "" : city;
	}
}
