/*
 * Shows one zoomable image inside ImageViewActivity, loaded by URL through Universal Image Loader
 * with memory and disk caching. The image loads in onCreateView only when this fragment's INDEX
 * equals the activity's current item. Otherwise it waits until setUserVisibleHint reports the
 * fragment visible and its view exists. Both paths show a progress bar while loading and call the
 * PhotoViewAttacher's update once the bitmap arrives, so zoom bounds match the new image. Tapping
 * the image acts as a back press.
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
import com.renvavo.zhima.ui.activity.ImageViewActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ScaleImageViewFragment extends BaseFragment {

	private String imgUrl;
	PhotoViewAttacher mAttacher;

	private ImageView imageView;

	private ProgressBar loadingBar;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private int index;
	private int currentItem;//当前显示的是第几个
	private ImageViewActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imgUrl = this.getArguments().getString("IMAGE_URL");
		index = this.getArguments().getInt("INDEX");
		activity = (ImageViewActivity)getActivity();
		// Read once at creation, so it reflects the activity's current item at the moment this
		// fragment was created.
		currentItem = activity.currentItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contextView = inflater.inflate(R.layout.fragment_scale_image_view, container, false);

		imageView = (ImageView) contextView.findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		loadingBar = (ProgressBar) contextView.findViewById(R.id.loading);
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
		// transparency.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Created before any load starts so the completion callbacks can call update on it.
		mAttacher = new PhotoViewAttacher(imageView);

		//自动加载当前页的图片
		if(index == currentItem) {
			imageLoader.displayImage(imgUrl, imageView, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					loadingBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					loadingBar.setVisibility(View.GONE);
					mAttacher.update();
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					loadingBar.setVisibility(View.GONE);
				}
			});
		}

		return contextView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// imageView is null until onCreateView has run, so a visibility hint delivered earlier
		// loads nothing; the fragment that is current at creation loads in onCreateView instead.
		super.setUserVisibleHint(isVisibleToUser);
		//当fragment对用户可见时加载图片
		if (isVisibleToUser && imageView != null)
			imageLoader.displayImage(imgUrl, imageView, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					loadingBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					loadingBar.setVisibility(View.GONE);
					mAttacher.update();
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					loadingBar.setVisibility(View.GONE);
				}
			});
	}
}
