// Stand-in for viewpagerindicator's TabPageIndicator (com.viewpagerindicator): a row of tabs
// titled by the adapter's page titles; a tap selects the page, the pager's page marks its tab.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator, PagerFollower.Host {

	private static final int COLOR_SELECTED = 0xFFE8454B;
	private static final int COLOR_NORMAL = 0xFF666666;

	private final PagerFollower follower = new PagerFollower(this);
	private final LinearLayout tabLayout;
	private final Paint underlinePaint = new Paint();
	private final int underlineHeight;
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Tabs share the width when they fit and scroll when they do not.
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// The library takes its tab looks from theme styles and paints no underline of its own;
		// this stub fixes colours, sizes and padding and draws the underline in dispatchDraw.
		underlinePaint.setColor(COLOR_SELECTED);
		underlineHeight = dp(2);
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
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
		tabLayout.removeAllViews();
		PagerAdapter adapter = follower.adapter();
		int count = follower.count();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		setCurrentItem(follower.viewPager == null ? 0 : follower.viewPager.getCurrentItem());
		requestLayout();
	}

	private void addTab(final int index, CharSequence text) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { COLOR_SELECTED, COLOR_NORMAL }));
		tab.setPadding(dp(16), dp(10), dp(16), dp(10));
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (follower.viewPager != null) {
					follower.viewPager.setCurrentItem(index);
				}
				setCurrentItem(index);
			}
		});
		tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	/** Marks the tab of the given page as selected and scrolls it into view. */
	public void setCurrentItem(int item) {
		// Only the tabs change here; the library's setCurrentItem also moves the bound ViewPager
		// and throws IllegalStateException when none is bound.
		selectedIndex = item;
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			tabLayout.getChildAt(i).setSelected(i == item);
		}
		if (item >= 0 && item < count) {
			final View tab = tabLayout.getChildAt(item);
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (selectedIndex >= 0 && selectedIndex < tabLayout.getChildCount()) {
			View tab = tabLayout.getChildAt(selectedIndex);
			int left = tabLayout.getLeft() + tab.getLeft();
			canvas.drawRect(left, getHeight() - underlineHeight, left + tab.getWidth(), getHeight(),
					underlinePaint);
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
