package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that tells its {@link ExitListener} when the user swipes on past the last page.
 */
public class FlingViewPager extends ViewPager {

	public interface ExitListener {
		void onExit();
	}

	private ExitListener exitListener;
	private float downX;
	private final int touchSlop;

	public FlingViewPager(Context context) {
		this(context, null);
	}

	public FlingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setExitListener(ExitListener exitListener) {
		this.exitListener = exitListener;
	}

	private boolean isOnLastPage() {
		PagerAdapter adapter = getAdapter();
		return adapter != null && adapter.getCount() > 0 && getCurrentItem() == adapter.getCount() - 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A leftward swipe on the last page has no page to go to: it leaves the pager. A
			// quarter of the width (or the touch slop on a pager not laid out yet) counts as a swipe.
			float distance = downX - ev.getX();
			float threshold = Math.max(touchSlop, getWidth() / 4f);
			if (exitListener != null && isOnLastPage() && distance > threshold) {
				boolean handled = super.dispatchTouchEvent(ev);
				exitListener.onExit();
				return handled;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
