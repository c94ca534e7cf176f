/*
 * Full-screen activity that loads the image whose address comes in the IMAGE_URL intent extra and
 * shows a progress spinner while it loads. Tapping the image acts like the back button. The
 * spinner appears when loading starts and is hidden on completion, failure or cancellation, so it
 * never stays up after a load ends.
 */
package com.renvavo.zhima.ui.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.BaseActivity;

/**
 * 放大图片
 */
public class ImageZoomActivity extends BaseActivity{
    private ImageView imageView;
    private ProgressBar loadingBar;
    private String imgUrl;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scale_image_view);

        imageView = (ImageView)findViewById(R.id.image);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadingBar = (ProgressBar)findViewById(R.id.loading);

        imgUrl = getIntent().getStringExtra("IMAGE_URL");

        // Caches the image on disk and in memory; RGB_565 stores 2 bytes per pixel instead of 4,
        // which halves bitmap memory and drops alpha.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .cacheInMemory()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();




        // Loading runs asynchronously; the listener callbacks drive only the spinner, while the
        // loader itself fills the ImageView.
        imageLoader.displayImage(imgUrl,imageView,options,new ImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadingBar.setVisibility(View.GONE);
            }
        });



    }
}
