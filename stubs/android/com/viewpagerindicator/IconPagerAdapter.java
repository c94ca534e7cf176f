// Stand-in for viewpagerindicator's IconPagerAdapter (com.viewpagerindicator): a pager adapter
// that names a drawable per page for IconPageIndicator.
package com.viewpagerindicator;

public interface IconPagerAdapter {

	/** Drawable resource shown for the page; 0 shows none. */
	int getIconResId(int index);

	int getCount();
}
