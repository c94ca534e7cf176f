/*
 * Keeps a ViewPager from taking horizontal drags that an image view inside it can still scroll.
 * When ViewPager asks a child whether it can scroll, a TouchImageView answers instead of the
 * default check, whether it is the child itself or is returned for that child by the optional
 * mTouch lookup.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager兼容一个实现了{@link ITouchImageView}接口的子view
 * 
 */
public class ViewPagerCompatibleWithTouchImageView extends ViewPager {

	public interface ITouchImageView {
		TouchImageView getTouchImageViewWhenComputeScrollable(View v);
	}

	public ITouchImageView mTouch = null;

	public ViewPagerCompatibleWithTouchImageView(Context context) {
		super(context);
	}

	public ViewPagerCompatibleWithTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 对{@link ViewPager#canScroll(View, boolean, int, int, int)}方法进行override。<br>
	 * 子View为{@link TouchImageView}，或能通过{@link ITouchImageView}取到{@link TouchImageView}时，由它判断能否水平滚动。
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		TouchImageView tiv = null==mTouch ? null : mTouch.getTouchImageViewWhenComputeScrollable(v);

		if (v instanceof TouchImageView) {
			// ViewPager's dx has the opposite sign to the scroll direction, so -dx is passed, the
			// same as the default check does.
			return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
		} else if (tiv != null) {
			return tiv.canScrollHorizontallyFroyo(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}

}
