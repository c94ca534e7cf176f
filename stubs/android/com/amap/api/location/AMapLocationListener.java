// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location):
// receives each fix, or a failure with a non-zero error code.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
