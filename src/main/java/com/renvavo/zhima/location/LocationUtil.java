package com.renvavo.zhima.location;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.ui.activity.CityActivity;

public class LocationUtil {

    /**
     * Set once when the class loads, to whatever AppContext.getInstance returns then.
     */
    private static AppContext app = AppContext.getInstance();

    /**
     * Opens the city list; the chosen city comes back to onActivityResult under requestCode.
     */
    public static void startCityActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CityActivity.class), requestCode);
    }

    /**
     * The city the city list answered with, or the last saved city when it named none.
     */
    public static String getCity(Intent data) {
        String city = data == null ? null : data.getStringExtra("city");
        return TextUtils.isEmpty(city) ? app.getLastCity() : city;
    }


}
