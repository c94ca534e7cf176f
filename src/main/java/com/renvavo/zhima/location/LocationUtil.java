package com.renvavo.zhima.location;

import com.renvavo.zhima.AppContext;

public class LocationUtil {

    /**
     * Set once when the class loads, to whatever AppContext.getInstance returns then.
     */
    private static AppContext app = AppContext.getInstance();



}
