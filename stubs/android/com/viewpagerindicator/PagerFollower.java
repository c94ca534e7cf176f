// Part of the viewpagerindicator stand-in (com.viewpagerindicator): the pager binding shared by
// the indicators (listener slot, adapter observer, forwarding of page events).
package com.viewpagerindicator;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

final class PagerFollower {

	interface Host extends ViewPager.OnPageChangeListener {
		/** Rebuilds the indicator from the pager's adapter. */
		void notifyDataSetChanged();
	}

	private final Host host;
	ViewPager viewPager;
	ViewPager.OnPageChangeListener listener;
	private PagerAdapter observedAdapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			host.notifyDataSetChanged();
		}
	};

	PagerFollower(Host host) {
		this.host = host;
	}

	void bind(ViewPager view) {
		if (viewPager != null && viewPager != view) {
			viewPager.setOnPageChangeListener(null);
		}
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(observer);
			observedAdapter = null;
		}
		viewPager = view;
		view.setOnPageChangeListener(host);
		// The library's setViewPager throws IllegalStateException for a pager without adapter and
		// never watches the adapter; here a null adapter gives zero pages and the observer
		// rebuilds on adapter changes.
		observedAdapter = view.getAdapter();
		if (observedAdapter != null) {
			observedAdapter.registerDataSetObserver(observer);
		}
		host.notifyDataSetChanged();
	}

	PagerAdapter adapter() {
		return viewPager == null ? null : viewPager.getAdapter();
	}

	int count() {
		PagerAdapter adapter = adapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	void scrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	void selected(int position) {
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	void stateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
