/*
 * Owns one AMap location client for an activity and feeds fixes to the listener given at
 * construction. startLbs first tears down any running client through stopLbs. It then builds a
 * fresh client in high-accuracy mode with the configured interval: 10 seconds, unless the
 * three-argument constructor sets another value in milliseconds. stopLbs stops and destroys the
 * client and drops the reference, so calling it twice, or before any start, does nothing.
 */
package com.renvavo.zhima.location;

import android.app.Activity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationManager {
    private long interval=10*1000;
    private Activity activity;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private AMapLocationListener aMapLocationListener;
    public LocationManager(Activity activity,AMapLocationListener mapLocationListener){
        this.activity=activity;
        this.aMapLocationListener=mapLocationListener;
        initLocation();
    }
    public LocationManager(Activity activity,AMapLocationListener mapLocationListener,long interval){
        this.interval=interval;
        this.activity=activity;
        this.aMapLocationListener=mapLocationListener;
        initLocation();
    }
    public void initLocation() {
    }


    public void startLbs() {
        // Stopping first keeps at most one client alive, since every call creates a new one.
        stopLbs();
        mLocationClient = new AMapLocationClient(activity);
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(aMapLocationListener);
        mLocationOption.setInterval(interval);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }



    public void stopLbs() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。

            mLocationClient = null;
        }
    }

}
