/*
 * Callback for ObservableScrollView scroll changes and for adjusting to a scroll height.
 */
package com.renvavo.zhima.ui.widget.scrollvp;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
    public void adjustScroll(int scrollHeight);
}
