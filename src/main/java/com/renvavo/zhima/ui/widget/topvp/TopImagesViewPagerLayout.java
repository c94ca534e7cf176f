/*
 * Fills a ViewPager supplied by the caller with one image page per path, each loaded
 * asynchronously from ApiConfig.baseUrl plus the path through the shared ImageLoader. drawViews
 * builds the display options, creates full-size centre-cropped ImageViews, and hands them to a
 * ViewListPagerAdapter. It then links the circle indicator, or hides it when there are fewer than
 * two images. The options and the adapter are kept in fields and replaced on every call.
 */
package com.renvavo.zhima.ui.widget.topvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.adapter.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopImagesViewPagerLayout extends ParentPagerLayout {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private ViewListPagerAdapter pagerAdapter;
	
	public TopImagesViewPagerLayout(Context context) {
		super(context);
	}

	public TopImagesViewPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopImagesViewPagerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void drawViews(List<String> images, ViewPager viewPager, CirclePageIndicator viewPagerIndicator) {
		// The options are rebuilt on each call. The same placeholder is shown while loading, for
		// an empty path and on failure, and RGB_565 uses two bytes per pixel instead of four.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_def_l)
		.showImageForEmptyUri(R.drawable.bg_def_l)
		.showImageOnFail(R.drawable.bg_def_l)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// -1 means MATCH_PARENT for both width and height, and every page shares this one params
		// object.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		List<View> imageListViews = new ArrayList<View>();
		try {
			for (int i = 0; i < images.size(); i++) {
				ImageView icon = new ImageView(getContext());
				icon.setLayoutParams(layoutParams);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(ApiConfig.baseUrl + images.get(i), icon, displayOptions);
				imageListViews.add(icon);
			}
			pagerAdapter = new ViewListPagerAdapter(imageListViews);
			viewPager.setAdapter(pagerAdapter);
			if (viewPagerIndicator != null && images.size() > 1) {
				viewPagerIndicator.setViewPager(viewPager);
			} else if (viewPagerIndicator != null) {
				viewPagerIndicator.setVisibility(View.GONE);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
}
