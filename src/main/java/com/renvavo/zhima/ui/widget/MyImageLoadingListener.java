/*
 * Drives a percentage progress bar through an image loader's lifecycle and progress callbacks, and
 * can hide a title view while loading. The bar is reset to 0 and shown on start, updated in
 * percent as data arrives, and hidden however the load ends, at which point the title is shown
 * again.
 */
package com.renvavo.zhima.ui.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class MyImageLoadingListener implements ImageLoadingListener,ImageLoadingProgressListener {

    private ProgressBar firstBar;
    private TextView titleTV;
    
    public MyImageLoadingListener(ProgressBar firstBar,TextView titleTV){
        this.firstBar = firstBar;
        this.titleTV = titleTV;
    }
    
    /**
     * Without a title view, titleTV stays null and every callback skips it.
     */
    public MyImageLoadingListener(ProgressBar firstBar){
        this.firstBar = firstBar;
    }

    @Override
    public void onLoadingStarted(String loadUrl, View view) {
        firstBar.setProgress(0);
        firstBar.setVisibility(View.VISIBLE);
        if(titleTV != null){titleTV.setVisibility(View.GONE);}
    }

    @Override
    public void onLoadingFailed(String loadUrl, View view, FailReason failReason) {
        firstBar.setProgress(100);
        firstBar.setVisibility(View.GONE);
        if(titleTV != null){titleTV.setVisibility(View.VISIBLE);}
    }

    @Override
    public void onLoadingComplete(String loadUrl, View view, Bitmap bitmap) {
        firstBar.setVisibility(View.GONE);
        if(titleTV != null){titleTV.setVisibility(View.VISIBLE);}
    }

    @Override
    public void onLoadingCancelled(String loadUrl, View view) {
        firstBar.setVisibility(View.GONE);
        if(titleTV != null){titleTV.setVisibility(View.VISIBLE);}
    }

    @Override
    public void onProgressUpdate(String loadUrl, View view, int current, int total) {
        // The percent is rounded from float division; e.g. 512 of 2048 gives 25. A total of 0
        // yields NaN or infinity, which Math.round turns into 0 or Integer.MAX_VALUE.
        firstBar.setProgress(Math.round(100.0f * current / total));
    }
}
