/*
 * A ListView that callers can tell to stop intercepting touch events, so a child being dragged
 * keeps its gesture instead of the list scrolling.
 */
package com.renvavo.zhima.ui.widget.draggablegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class DragListview extends ListView{

	private Context context;
	protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
	boolean draging;
	View dragView;
	public DragListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public DragListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	/**
	 * Must be reset to false when the drag ends, or the list never takes gestures over from its
	 * children.
	 */
	public void setIsDraging(boolean isDraging) {
		this.draging = isDraging;
	}
	
	// while a child is being dragged, let it keep the touch events
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (draging) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
