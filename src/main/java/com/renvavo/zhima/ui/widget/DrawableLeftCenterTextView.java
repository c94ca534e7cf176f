package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TextView whose left drawable and text are centered together; the drawing is the one of
 * {@link DrawableCenterTextView}.
 */
public class DrawableLeftCenterTextView extends DrawableCenterTextView {

	public DrawableLeftCenterTextView(Context context) {
		super(context);
	}

	public DrawableLeftCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableLeftCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
