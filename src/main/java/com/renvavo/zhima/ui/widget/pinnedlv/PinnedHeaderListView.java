/*
 * Draws one header view over the top rows of the list, chosen from the section of the first
 * visible adapter row. Each constructor makes the list its own scroll listener, so every scroll
 * runs updatePinnedHeader. That method picks the section, builds or reuses the header view,
 * measures it and works out a vertical offset. dispatchDraw then paints the header at that offset
 * after the children. A data-set observer on the adapter marks the header stale, so the next
 * scroll builds it again. Scroll listeners set by callers are stored apart and get every event
 * forwarded.
 */
package com.renvavo.zhima.ui.widget.pinnedlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the current section pinned at its top while the section's
 * rows scroll under it; the next section's header pushes it away. Needs a
 * {@link PinnedSectionedHeaderAdapter}; list header views added with addHeaderView scroll normally.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Listener set by callers through setOnScrollListener; it gets each event before the pinned
	 * header is updated.
	 */
	private OnScrollListener outerScrollListener;
	private PinnedSectionedHeaderAdapter sectionedAdapter;
	private View pinnedHeader;
	/**
	 * Section the pinned view was built for; -1 when nothing is pinned, which also keeps a stale
	 * view from being passed back as a convert view.
	 */
	private int pinnedSection = -1;
	/**
	 * Zero or negative: how far the pinned header is drawn above the top while the next section
	 * header pushes it.
	 */
	private float headerOffset;
	private ListAdapter observedAdapter;
	/**
	 * Set by the observer on data changes, so the header view is rebuilt even when the section
	 * stays the same.
	 */
	private boolean headerDirty;
	private final DataSetObserver headerObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			headerDirty = true;
		}

		@Override
		public void onInvalidated() {
			headerDirty = true;
		}
	};

	public PinnedHeaderListView(Context context) {
		super(context);
		// The list listens to its own scrolling; because setOnScrollListener is overridden,
		// callers cannot replace this listener and the pinned header keeps updating.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter leaves sectionedAdapter null, so no header is pinned. The observer
		// moves from the old adapter to the new one, so the old adapter no longer marks the
		// header.
		sectionedAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
		pinnedHeader = null;
		pinnedSection = -1;
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(headerObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(headerObserver);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outerScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		updatePinnedHeader(firstVisibleItem, visibleItemCount);
	}

	private void updatePinnedHeader(int firstVisibleItem, int visibleItemCount) {
		// Positions in the sectioned adapter start after the list's own header views.
		int first = firstVisibleItem - getHeaderViewsCount();
		// Nothing is pinned without a sectioned adapter or rows, or while the list's own header
		// views are at the top (first < 0).
		if (sectionedAdapter == null || sectionedAdapter.getCount() == 0 || first < 0) {
			pinnedHeader = null;
			pinnedSection = -1;
			invalidate();
			return;
		}
		int section = sectionedAdapter.getSectionForPosition(first);
		if (section != pinnedSection || pinnedHeader == null || headerDirty) {
			headerDirty = false;
			// The old view is offered for reuse only when it was built for some section.
			pinnedHeader = sectionedAdapter.getSectionHeaderView(section, pinnedSection == -1 ? null : pinnedHeader, this);
			pinnedSection = section;
			measureHeader(pinnedHeader);
		}
		headerOffset = 0;
		// The next section header pushes the pinned one up as it reaches it.
		for (int i = 1; i < visibleItemCount; i++) {
			int position = first + i;
			// Positions past the adapter's rows are list footer views.
			if (position >= sectionedAdapter.getCount()) {
				break;
			}
			if (sectionedAdapter.isSectionHeader(position)) {
				// getChildAt counts from the first visible row, so child i is position first + i.
				// The loop stops at the first header below row 0, whether or not it overlaps.
				// Example: with a pinned height of 40 and the next header's top at 25, the offset
				// is -15, so the pinned header is drawn 15 px above the top.
				View next = getChildAt(i);
				if (next != null && next.getTop() < pinnedHeader.getMeasuredHeight()) {
					headerOffset = next.getTop() - pinnedHeader.getMeasuredHeight();
				}
				break;
			}
		}
		invalidate();
	}

	private void measureHeader(View header) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec;
		// A fixed positive height is used exactly; wrap or match heights are measured unbounded,
		// so the header takes its natural height.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		// The header gets the list's inner width, so it lines up with the rows.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHeader != null) {
			// Measures again when the list's inner width differs from the header's, for example a
			// header measured before the list had its final width.
			if (pinnedHeader.getMeasuredWidth() != getWidth() - getPaddingLeft() - getPaddingRight()) {
				measureHeader(pinnedHeader);
			}
			int saveCount = canvas.save();
			// The header is drawn after the children so it covers the top rows, and the clip keeps
			// it within its own height.
			canvas.translate(getPaddingLeft(), headerOffset);
			canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
			pinnedHeader.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
