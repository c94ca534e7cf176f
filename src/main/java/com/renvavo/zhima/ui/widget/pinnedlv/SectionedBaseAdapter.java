/*
 * Maps flat list positions to a section and to a row inside that section. Each section takes one
 * header row followed by its items. Counts and positions come from walking the sections in order.
 * The results are kept in caches that only notifyDataSetChanged and notifyDataSetInvalidated
 * clear, so any data change must go through these calls. getView, getItem and getItemId split each
 * position into a header or an item and hand it to the subclass's per-section methods.
 */
package com.renvavo.zhima.ui.widget.pinnedlv;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over sections: each section is one header row followed by its item rows. Subclasses
 * give the sections and rows; the flat list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedSectionedHeaderAdapter {

	/**
	 * Header rows and item rows are recycled apart; getViewTypeCount must count both types.
	 */
	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	/** Flat position -> section, cached until the data changes. */
	private SparseArray<Integer> sectionCache = new SparseArray<Integer>();
	/** Flat position -> row inside its section (-1 for a header). */
	private SparseArray<Integer> positionCache = new SparseArray<Integer>();
	/**
	 * Cached total row count; -1 means it has not been worked out since the last clear.
	 */
	private int count = -1;

	@Override
	public void notifyDataSetChanged() {
		clearCaches();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clearCaches();
		super.notifyDataSetInvalidated();
	}

	private void clearCaches() {
		sectionCache.clear();
		positionCache.clear();
		count = -1;
	}

	@Override
	public final int getCount() {
		if (count >= 0) {
			return count;
		}
		int total = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Each section adds one row for its header. Example: sections of 2 and 3 items give 3
			// + 4 = 7 rows.
			total += getCountForSection(i) + 1;
		}
		count = total;
		return total;
	}

	@Override
	public final Object getItem(int position) {
		if (isSectionHeader(position)) {
			// A header row has no item, and its id below is -1.
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		if (isSectionHeader(position)) {
			return -1;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return !isSectionHeader(position);
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		// The pinned header uses the same view type as header rows in the list.
		return HEADER_VIEW_TYPE;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public final int getSectionForPosition(int position) {
		Integer cached = sectionCache.get(position);
		if (cached == null) {
			locate(position);
			cached = sectionCache.get(position);
		}
		// A position outside every section is never cached and reads as section 0.
		return cached == null ? 0 : cached;
	}

	/**
	 * Row inside its section, or -1 when the position is the section's header.
	 */
	public int getPositionInSectionForPosition(int position) {
		Integer cached = positionCache.get(position);
		if (cached == null) {
			locate(position);
			cached = positionCache.get(position);
		}
		// Outside every section this gives -1, so such positions count as headers.
		return cached == null ? -1 : cached;
	}

	private void locate(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// end is exclusive; a section spans its header plus its items. Example with sections
			// of 2 and 3 items: section 1 covers positions 3 to 6. Position 3 is its header (row
			// -1), and position 4 is its row 4 - 3 - 1 = 0.
			int end = start + getCountForSection(i) + 1;
			if (position >= start && position < end) {
				sectionCache.put(position, i);
				positionCache.put(position, position - start - 1);
				return;
			}
			start = end;
		}
	}

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);
}
