/*
 * Shows a swipeable pager over the image URLs passed as "images_url", opening at the
 * "current_item" index with a circle indicator bound to it. When the array is null or empty
 * nothing is bound, and the pager stays blank.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.ui.adapter.ScaleImageFragmentAdapter;
import com.renvavo.zhima.ui.widget.PictureViewPager;

public class ImageViewActivity extends BaseFragmentActivity  {
	private PictureViewPager mPager;
	private PageIndicator mIndicator;
	private ScaleImageFragmentAdapter adapter;
	private String[] images;
	public int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = getIntent().getExtras().getStringArray("images_url");
		currentItem = getIntent().getExtras().getInt("current_item");
		setContentView(R.layout.activity_image_view);
		mPager = (PictureViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		if (CollectionUtils.isNonempty(images)) {
			adapter = new ScaleImageFragmentAdapter(getSupportFragmentManager(),
					images);
			// Keeps every page alive offscreen, so with 5 images the limit is 5 and swiping never
			// rebuilds a fragment.
			mPager.setOffscreenPageLimit(images.length);
			mPager.setAdapter(adapter);
			mPager.setCurrentItem(currentItem);
			mIndicator.setViewPager(mPager);
		}
	}
}
