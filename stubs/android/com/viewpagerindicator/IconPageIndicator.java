// Stand-in for viewpagerindicator's IconPageIndicator (com.viewpagerindicator): one icon per page
// from IconPagerAdapter.getIconResId; the icon of the current page is in the selected state.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Outside an IconPagerAdapter, each page gets an empty icon here, where viewpagerindicator casts
 * the adapter and fails with ClassCastException.
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator, PagerFollower.Host {

	private final PagerFollower follower = new PagerFollower(this);
	private final LinearLayout iconsLayout;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		iconsLayout = new LinearLayout(context);
		iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconsLayout.setGravity(Gravity.CENTER);
		addView(iconsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
		iconsLayout.removeAllViews();
		PagerAdapter adapter = follower.adapter();
		int count = follower.count();
		int gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics()));
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			int resId = adapter instanceof IconPagerAdapter ? ((IconPagerAdapter) adapter).getIconResId(i) : 0;
			if (resId != 0) {
				icon.setImageResource(resId);
			}
			icon.setPadding(gap, gap, gap, gap);
			iconsLayout.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
		setCurrentItem(follower.viewPager == null ? 0 : follower.viewPager.getCurrentItem());
		requestLayout();
	}

	/** Puts the icon of the given page into the selected state and the others out of it. */
	public void setCurrentItem(int item) {
		// Only the icons change here; the library's setCurrentItem also moves the bound ViewPager
		// and throws IllegalStateException when none is bound.
		int count = iconsLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			iconsLayout.getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		follower.scrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		follower.selected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		follower.stateChanged(state);
	}
}
