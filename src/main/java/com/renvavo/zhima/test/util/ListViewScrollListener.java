/*
 * Tracks a list's visible window and scroll speed so that callers can ask, for each item position,
 * whether to do work for that item now. onScroll records the window and updates the speed, and
 * isReady reads both. Each scroll callback then passes its arguments on to an optional outer
 * listener.
 */
package com.renvavo.zhima.test.util;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public class ListViewScrollListener implements OnScrollListener{

	private int mState = SCROLL_STATE_IDLE;
	
	private int mFirstVisibleItem = 0;
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;
	
	private int mPreviousFirstVisibleItem = 0;
    private long mPreviousEventTime = 0;
    private double mSpeed = 0;

    private  OnScrollListener mOuterScrollListener = null;
    
    
    private static double SPEED = 12.5;
	
	/**
	 * True near either end of the list or when scrolling is slow. For example, with 10 visible of
	 * 100 total, positions 0 to 12 and 87 to 100 pass, and any position passes below 12.5 items
	 * per second. Before any scroll the speed is 0, so every position passes.
	 */
	public boolean isReady(int position){
		if((position >= 0 && position < mVisibleItemCount + 3) || 
				(position  <= mTotalItemCount  && 
				position >= mTotalItemCount- mVisibleItemCount - 3) || 
				mSpeed < SPEED){
			return true;
		}
		return false;
	}

	
	public int getLastScrollState(){
		return mState;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mState = scrollState;
		if(mOuterScrollListener != null){
			mOuterScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
		
        if (mPreviousFirstVisibleItem != firstVisibleItem) {
            long currTime = System.currentTimeMillis();
            long timeToScrollOneElement = currTime - mPreviousEventTime;
            // Items per second, counting each change of the first visible item as one item: 40 ms
            // between changes gives 25.
            mSpeed = ((double) 1 / timeToScrollOneElement) * 1000;

            mPreviousFirstVisibleItem = firstVisibleItem;
            mPreviousEventTime = currTime;
		}
        if(mOuterScrollListener != null){
			mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setOuterScrollListener(OnScrollListener listener){
		mOuterScrollListener = listener;
	}
}
