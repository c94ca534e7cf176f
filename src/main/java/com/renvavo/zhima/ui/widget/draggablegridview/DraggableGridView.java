/*
 * Positions its children itself in a fixed grid whose tile size follows the width, and drives
 * every gesture from onTouchEvent. A touch-down schedules startDrag after the long-press timeout,
 * and moving past the touch slop first cancels it. Once startDrag sets dragged, moves translate
 * that tile, and lifting calls drop, which reorders the children and so their slots on the next
 * layout. dragged is -1 when idle; otherwise it is the index used for drawing order, translation
 * and the drop.
 */
package com.renvavo.zhima.ui.widget.draggablegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Grid of square tiles (its child views, COLUMNS to a row). A tap reports the tile's index to the
 * item click listener; a long press picks the tile up, and dropping it on another tile's place
 * moves it there and reports the move to the {@link OnRearrangeListener}. While a tile is dragged,
 * the enclosing {@link DragListview} (if set) leaves the touch to the grid.
 */
public class DraggableGridView extends ViewGroup {

	private static final int COLUMNS = 3;

	private DragListview parent;
	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * Gap in pixels around and between tiles: 5 dp converted with the display density.
	 */
	private int padding;
	/**
	 * Side of each square tile, set in onMeasure and used by layout and hit-testing.
	 */
	private int childSize;
	private int dragged = -1;
	private float downX, downY;
	private boolean moved;
	private final int touchSlop;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			// Picks the tile under the original touch point, not the current one.
			int index = getIndexFromCoor(downX, downY);
			if (index != -1) {
				dragged = index;
				if (parent != null) {
					parent.setIsDraging(true);
				}
				// Keeps scrolling ancestors from taking the gesture while the tile moves.
				getParent().requestDisallowInterceptTouchEvent(true);
				View child = getChildAt(index);
				child.setScaleX(1.1f);
				child.setScaleY(1.1f);
				invalidate();
			}
		}
	};

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		padding = (int) (5 * context.getResources().getDisplayMetrics().density);
		// Needed for getChildDrawingOrder to be called.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setParent(DragListview parent) {
		this.parent = parent;
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		this.onRearrangeListener = l;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.onItemClickListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A width of 320 with padding 5 gives tiles of (320 − 20) / 3 = 100 px.
		childSize = Math.max(0, (width - padding * (COLUMNS + 1)) / COLUMNS);
		int childSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		// Seven tiles make (7 + 2) / 3 = 3 rows, so the grid is 3 × 105 + 5 = 320 px tall.
		int height = rows * (childSize + padding) + padding;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Tile 4 lands in column 1, row 1, so its left and top are both 5 + 105 = 110.
			int left = padding + (i % COLUMNS) * (childSize + padding);
			int top = padding + (i / COLUMNS) * (childSize + padding);
			getChildAt(i).layout(left, top, left + childSize, top + childSize);
		}
	}

	/** The dragged tile is drawn last, above the others. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (dragged < 0 || dragged >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return dragged;
		}
		// With four tiles and tile 1 dragged, the order is 0, 2, 3, 1.
		return i >= dragged ? i + 1 : i;
	}

	private int getIndexFromCoor(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	/** Grid slot under a point, clamped to the existing tiles. */
	private int getTargetFromCoor(float x, float y) {
		if (childSize <= 0) {
			return dragged;
		}
		// A point past the right edge clamps to the last column, and a point below the last tile
		// clamps to the last index. For example, (150, 250) maps to column 1, row 2, slot 7, which
		// is then clamped to the tile count.
		int col = Math.min(COLUMNS - 1, Math.max(0, (int) ((x - padding) / (childSize + padding))));
		int row = Math.max(0, (int) ((y - padding) / (childSize + padding)));
		return Math.min(getChildCount() - 1, row * COLUMNS + col);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The grid handles every gesture on its tiles itself.
		return getChildCount() > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragged != -1) {
				View child = getChildAt(dragged);
				child.setTranslationX(event.getX() - downX);
				child.setTranslationY(event.getY() - downY);
			} else if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				moved = true;
				removeCallbacks(startDrag);
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(startDrag);
			if (dragged != -1) {
				drop(getTargetFromCoor(event.getX(), event.getY()));
			} else if (!moved) {
				int index = getIndexFromCoor(event.getX(), event.getY());
				if (index != -1 && onItemClickListener != null) {
					// No AdapterView exists, so the parent argument is null and the id equals the
					// index.
					onItemClickListener.onItemClick(null, getChildAt(index), index, index);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (dragged != -1) {
				// A cancelled drag drops the tile back on its own slot, which moves nothing.
				drop(dragged);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void drop(int target) {
		int from = dragged;
		// Cleared first so the drawing order returns to normal in the redraw.
		dragged = -1;
		View child = getChildAt(from);
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setScaleX(1f);
		child.setScaleY(1f);
		if (parent != null) {
			parent.setIsDraging(false);
		}
		// Removing the tile shifts later ones down by one before it is inserted at target.
		// Dragging tile 0 to slot 4 leaves it fifth and reports (0, 4).
		if (target != from && target >= 0) {
			removeViewAt(from);
			addView(child, target);
			if (onRearrangeListener != null) {
				onRearrangeListener.onRearrange(from, target);
			}
		}
		invalidate();
	}
}
