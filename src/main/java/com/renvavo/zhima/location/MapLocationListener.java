/*
 * Turns AMap location callbacks into onSuccess and onFail. A fix counts as a success only when it
 * is non-null, has error code 0 and names a city. In that case the city with "市" removed, the
 * latitude and the longitude are saved to AppContext before onSuccess gets the city name.
 */
package com.renvavo.zhima.location;

import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.common.StringUtils;

public abstract class MapLocationListener implements AMapLocationListener {

    public abstract void onFail();


    public abstract void onSuccess(String city);
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            Log.e("WMFF","onLocationChanged()-0 lat:"+amapLocation.getLatitude()+" lng:"+amapLocation.getLongitude()+" city:"+amapLocation.getCity());
            if(TextUtils.isEmpty(amapLocation.getCity())){
                onFail();
            }else {
                // replace strips every occurrence of the character, not just a trailing one, while
                // onSuccess below still receives the unchanged name.
                AppContext.getInstance().saveCity(StringUtils.notNull(amapLocation.getCity().replace("市","")));
                AppContext.getInstance().saveLatitude(Float.valueOf(StringUtils.notNull(amapLocation.getLatitude())));
                AppContext.getInstance().saveLongitude(Float.valueOf(StringUtils.notNull(amapLocation.getLongitude())));
                onSuccess(amapLocation.getCity());
            }
        }else{
            // Null fixes and nonzero error codes both end here, and only a non-null fix has its
            // error code logged.
            onFail();
            if(amapLocation!=null){
                Log.e("AmapErr", "Location ERR:" + amapLocation.getErrorCode());
            }
        }
    }
}
