/*
 * List adapter that also answers, per position, whether an item may be moved or removed.
 */
package com.renvavo.zhima.ui.widget.draggridview;

import android.widget.ListAdapter;

public interface DragReorderListAdapter extends ListAdapter {
	boolean isReorderableItem(int position);
	boolean isRemovableItem(int position);
}
