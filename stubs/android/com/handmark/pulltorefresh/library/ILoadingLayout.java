// Stand-in for the pull-to-refresh library's ILoadingLayout (com.handmark.pulltorefresh.library):
// the labels of the pull header, as returned by getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/**
	 * Shows the given text under the state label of the header; null or empty hides the line.
	 */
	void setLastUpdatedLabel(CharSequence label);
}
