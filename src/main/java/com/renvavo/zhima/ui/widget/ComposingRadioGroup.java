/*
 * Replaces RadioGroup's single-line layout with row wrapping. onMeasure walks the visible children
 * row by row to find the total height, and onLayout repeats the same walk to position them, so
 * both must wrap at the same point.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * RadioGroup that lays its buttons out left to right and wraps to a new row when a row is full,
 * so any number of options fits its width.
 */
public class ComposingRadioGroup extends RadioGroup {

	public ComposingRadioGroup(Context context) {
		super(context);
	}

	public ComposingRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// RadioGroup's LayoutParams carry margins, which measureChildWithMargins and the cast
			// below need.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A child goes to a new row only when the row already holds one and the child would
			// overflow. With 300 px of content and children 120 px wide, the third starts row two
			// since 240 + 120 > 300. A single child wider than the row stays alone on its row, and
			// under an UNSPECIFIED width everything stays on one row.
			if (!unbounded && x > 0 && x + cw > contentWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += cw;
			widest = Math.max(widest, x);
			rowHeight = Math.max(rowHeight, ch);
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// With a bounded width the group takes the full offered width.
		int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : maxWidth;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap test as onMeasure, counted from the left padding instead of zero.
			if (x > getPaddingLeft() && x + cw > contentRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			x += cw;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
