/*
 * Keeps horizontal swipes inside a nested pager by steering whether its own parent may intercept
 * touches; it never intercepts itself. Down, up and cancel all block parent interception, and each
 * move compares the pointer with the start point saved on down. A clearly vertical move, or a
 * horizontal one that would push the child ViewPager past its first or last page, hands the
 * gesture back to the parent. Every other move keeps it blocked.
 */
package com.renvavo.zhima.ui.widget.topvp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ParentPagerLayout extends RelativeLayout {
	/**
	 * Set only by the four-argument constructor; with the other constructors it stays null and the
	 * edge-page check is skipped.
	 */
	private ViewPager mChildViewPager;
	private float startX,startY; 
	public ParentPagerLayout(Context context) {
		super(context);
	}

	public ParentPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParentPagerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ParentPagerLayout(Context context, AttributeSet attrs, int defStyle, ViewPager childViewPager) {
		super(context, attrs, defStyle);
		mChildViewPager = childViewPager;
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try{
		final int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			{
				startX=ev.getX();
				startY=ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
				
	
			case MotionEvent.ACTION_CANCEL:
			{
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
				
	
			case MotionEvent.ACTION_UP:
			{
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
				
	
			case MotionEvent.ACTION_MOVE:
			{
				// No movement since the down event, so the parent stays blocked.
				if(startX==ev.getX()&&startY==ev.getY()){
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
					
				// More than 30 px of vertical travel lets the parent take the gesture; exactly 30
				// px matches neither this test nor the next and stays blocked.
				if(Math.abs(startY-ev.getY())>30){//上下滑动
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				if(Math.abs(startY-ev.getY())<30&&Math.abs(startX-ev.getX())>5){
					// A finger moving left (startX greater than current x) on the last page, or
					// right on page 0, cannot move the pager any further, so the parent may take
					// the drag. For example, with 3 pages on index 2, a drag from x 100 to x 60
					// releases the parent.
					if(mChildViewPager!=null&&((startX>ev.getX()&&mChildViewPager.getCurrentItem()==mChildViewPager.getAdapter().getCount()-1)
							||(startX<ev.getX()&&mChildViewPager.getCurrentItem()==0))){
						getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					
				}
				// All other moves, including horizontal ones the child pager can still follow,
				// keep the parent out.
				getParent().requestDisallowInterceptTouchEvent(true);
				
				break;
			}
			default:
				break;
		}
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		// Every path ends here, so this layout only toggles its parent's flag and never claims the
		// events itself.
		return false;//把事件拦截功能交给子视图来处理  
	}
	
}
