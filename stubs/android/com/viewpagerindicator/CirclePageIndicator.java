// Stand-in for viewpagerindicator's CirclePageIndicator (com.viewpagerindicator): a row of dots,
// one per page, with the dot of the current page filled and following the pager's scrolling.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator, PagerFollower.Host {

	private final PagerFollower follower = new PagerFollower(this);
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int currentPage;
	private float pageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(0x66FFFFFF);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	@Override
	public void setViewPager(ViewPager view) {
		follower.bind(view);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		follower.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		currentPage = follower.viewPager == null ? 0 : follower.viewPager.getCurrentItem();
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = follower.count();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(count - 1, 0) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = follower.count();
		if (count == 0) {
			return;
		}
		float step = 3 * radius;
		float total = count * 2 * radius + (count - 1) * radius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, pagePaint);
		}
		canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		follower.scrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		pageOffset = 0;
		invalidate();
		follower.selected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		follower.stateChanged(state);
	}
}
