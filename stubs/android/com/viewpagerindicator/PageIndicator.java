// Stand-in for viewpagerindicator's PageIndicator (com.viewpagerindicator): a view that follows
// a ViewPager as its page-change listener and passes the events on.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Binds the indicator to the pager, whose adapter supplies the pages. */
	void setViewPager(ViewPager view);

	/** The listener that gets the pager's events after the indicator has handled them. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
