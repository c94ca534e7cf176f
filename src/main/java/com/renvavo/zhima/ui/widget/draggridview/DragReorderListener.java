/*
 * Callbacks that report item moves, the end of a drag, clicks, long clicks and edit actions by
 * position.
 */
package com.renvavo.zhima.ui.widget.draggridview;

public interface DragReorderListener {
	void onReorder(int fromPosition, int toPosition);

	void onDragEnded();

	void onItemClicked(int itemPosition);

	void onItemLongClicked(int itemPosition);

	void onEditAction(int deletePosition);
}
