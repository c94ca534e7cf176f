/*
 * Shows one image loaded from the URL passed in the fragment arguments under IMAGE_URL, with a
 * progress bar while it loads. The image loader fetches asynchronously and reports back through
 * the listener. The listener shows the bar when loading starts and hides it on completion, failure
 * or cancellation.
 */
package com.renvavo.zhima.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvavo.zhima.R;

public class NormalImageViewFragment extends BaseFragment
{
	private ImageView imageView;
	private ProgressBar loadingBar;
	private String imgUrl;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contextView = inflater.inflate(R.layout.fragment_normal_image_view, container, false);
		
		imageView = (ImageView)contextView.findViewById(R.id.image);
		loadingBar = (ProgressBar)contextView.findViewById(R.id.loading);
		
		// The fragment must have been given an arguments bundle, otherwise getArguments() returns
		// null and this line fails.
		imgUrl = getArguments().getString("IMAGE_URL");
		// Caches downloads on disc and decodes as RGB_565, which uses two bytes per pixel with no
		// alpha, half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(imgUrl, imageView, options, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				loadingBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				loadingBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				loadingBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				loadingBar.setVisibility(View.GONE);
			}
		});
		
		return contextView;
	}
}
