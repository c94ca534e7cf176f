/*
 * A scroll-to-top ImageView that appears while the user scrolls up a pull-to-refresh list and
 * hides after scrolling stops. setListView installs a click handler that jumps the list to
 * position 0, plus a scroll listener that replaces any earlier one on that list. The listener
 * records scroll direction and whether the list is at its bottom in fields shared with two
 * VisibilityRunnable instances. These are posted on this view to show the button (what 1) or hide
 * it (what 0).
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.renvavo.zhima.net.listtool.PullRefreshTool;

public class ToTopButton extends ImageView {
	// 控制隐藏
	private boolean toTopBtnIsGone = true;
	// 判断List是否滑倒底
	private boolean isItemToBottom = false;
	// 上次滑动的值
	private int lastVisibleItemPosition;
	// 判断是否是向下滑动
	private boolean scrollDownFlag = true;

	/**
	 * True during a touch scroll or fling; onScroll only judges direction while it is set.
	 */
	private boolean scrollFlag = false;
	public ToTopButton(Context context) {
		super(context);
	}

	public ToTopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(final PullRefreshTool pullToRefreshBase){
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pullToRefreshBase.getPullToRefreshAdapterViewBase().requestFocusFromTouch();
				((AbsListView) pullToRefreshBase.getPullToRefreshAdapterViewBase().getRefreshableView()).setSelection(0);
				toTopBtnIsGone = true;
				setVisibility(View.GONE);
			}
		});
		// Keeping two runnables lets removeCallbacks cancel a pending hide without cancelling a
		// pending show.
		final VisibilityRunnable showRunnable = new VisibilityRunnable();
		final VisibilityRunnable missRunnable = new VisibilityRunnable();
		pullToRefreshBase.getPullToRefreshAdapterViewBase().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// After scrolling stops the hide runs 2000 ms later, unless a new scroll
					// cancels it first.
					missRunnable.what = 0;
					postDelayed(missRunnable, 2000);
					scrollFlag = false;
					scrollDownFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Once the last item is visible, a new scroll does not show the button.
					if (!isItemToBottom) {
						showRunnable.what = 1;
						post(showRunnable);
						removeCallbacks(missRunnable);
						scrollFlag = true;
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (!isItemToBottom) {
						showRunnable.what = 1;
						post(showRunnable);
						removeCallbacks(missRunnable);
						scrollFlag = true;
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					isItemToBottom = true;
				} else {
					isItemToBottom = false;
				}
				// The direction reference resets to 0 when the last visible position is 2, near
				// the top of the list.
				if (view.getLastVisiblePosition() == 2) {
					lastVisibleItemPosition = 0;
				}

				if (scrollFlag) {
					// Direction comes from comparing the first visible item with its previous
					// value: going from 5 to 4 means scrolling up and shows the button, while a
					// larger index posts the hide at once.
					if (firstVisibleItem > lastVisibleItemPosition) {
						scrollDownFlag = true;
						post(missRunnable);
					}
					if (firstVisibleItem < lastVisibleItemPosition) {
						scrollDownFlag = false;
						showRunnable.what = 1;
						post(showRunnable);
						removeCallbacks(missRunnable);
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		});
	}
	// toTop btn
			class VisibilityRunnable implements Runnable {
				int what;

				@Override
				public void run() {
					// what 0 fades the button out over 500 ms if it was showing, then sets it
					// GONE; what 1 shows it only when it is hidden and the last scroll was upward.
					switch (what) {
					case 0:
						if (!toTopBtnIsGone) {
							Animation animation = new AlphaAnimation(1f, 0f);
							animation.setDuration(500);
							ToTopButton.this.setAnimation(animation);
							animation.startNow();
						}
						toTopBtnIsGone = true;
						ToTopButton.this.setVisibility(View.GONE);
						break;
					case 1:
						if (toTopBtnIsGone && !scrollDownFlag) {
							ToTopButton.this.setVisibility(View.VISIBLE);
							toTopBtnIsGone = false;
						}
						break;
					}
				}

			}
}
