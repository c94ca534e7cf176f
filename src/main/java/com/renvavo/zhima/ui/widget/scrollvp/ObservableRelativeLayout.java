/*
 * Decides, through a pluggable Intercepter, whether a drag goes to this layout's children, to this
 * layout or to its ancestors. On ACTION_DOWN it saves the start point in startX/startY and stops
 * ancestors from intercepting while onIntercept() is true. Each later ACTION_MOVE is measured
 * against that saved point, so a move only makes sense after a down. Once a drag passes 5 px, a
 * mostly horizontal drag, or a vertical one the Intercepter refuses, lets ancestors intercept
 * again and makes this layout take the gesture from its children. With no Intercepter set, nothing
 * is intercepted or blocked.
 */
package com.renvavo.zhima.ui.widget.scrollvp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renvavo.zhima.AppContext;

public class ObservableRelativeLayout extends RelativeLayout{

	/**
	 * Optional; while it is null, onInterceptTouchEvent returns false at once and never touches
	 * the parent's interception flag.
	 */
	private Intercepter intercepter;
	private float startX, startY; 
	private AppContext app=AppContext.getInstance();
	public ObservableRelativeLayout(Context context) {
		super(context);
	}
	
	public ObservableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Intercepter getIntercepter() {
		return intercepter;
	}

	public void setIntercepter(Intercepter intercepter) {
		this.intercepter = intercepter;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if(intercepter==null)
				return false;
			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: 
				// In debug mode onIntercept() is called here an extra time, so it runs twice per
				// down event.
				if(app.isDebugMode())
					Log.d("X", "ACTION_DOWN---intercept: " + intercepter.onIntercept());
				startX=ev.getX();
				startY=ev.getY();
				// True keeps ancestors from intercepting this gesture until a later move hands it
				// back to them.
				if(intercepter.onIntercept()){
					getParent().requestDisallowInterceptTouchEvent(true);
				}else{
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			// Up and cancel change nothing; the flag set by the last down or move is left as it
			// is.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive x means the finger moved left and positive y that it moved up, because
				// screen y grows downward.
				float x=startX-ev.getX();
				float y=startY-ev.getY();
				final float absX=Math.abs(x); //横向滑动距离
				final float absY=Math.abs(y); //纵向滑动距离
				if(app.isDebugMode()){
					Log.d("X", "X: "+absX );
					Log.d("X", "y: "+absY );
				}
				
				// Drags under 5 px on both axes leave the gesture with the children.
				if(absX>=5||absY>=5){//避免触摸事件取消、
					// A drag counts as horizontal when vertical travel is under 30 px and
					// horizontal travel is more than three times it. For example, absX 40 and absY
					// 10 give 40/10.01 ≈ 4.0, which counts, while absX 20 and absY 10 give about
					// 2.0 and fall through. The 0.01 keeps the ratio finite when absY is 0.
					if(absY<30&&(absX/(absY+0.01)>3)){//横向滑动,让父view执行
						if(app.isDebugMode())
							Log.d("X", "hor: ---");
						getParent().requestDisallowInterceptTouchEvent(false);
						return true;
					}
					// If the Intercepter refuses, returning true makes this layout take the drag
					// and lets ancestors intercept it; if it accepts, the children keep the drag.
					if(y>0){//往上滑动,调用拦截器进行判断是否允许继续
						if(app.isDebugMode())
							Log.d("X", "up: ---");
						if(!intercepter.interceptUp()){
							getParent().requestDisallowInterceptTouchEvent(false);
							return true;
						}
					}else if(y<0){//往下滑动,调用拦截器进行判断是否允许继续
						if(app.isDebugMode())
							Log.d("X", "down: ---");
						if(!intercepter.interceptDown()){
							getParent().requestDisallowInterceptTouchEvent(false);
							return true;
						}
					}
				}
				break;
			default:
				if(app.isDebugMode())
					Log.d("X", "ACTION: "+action);
				break;
			}
		} catch (IllegalArgumentException e) {
			// Both exception types are only printed, and control falls to the final return false.
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;//把事件拦截功能交给子视图来处理  
	}
}
