/*
 * Reports that the item at oldIndex was moved to newIndex.
 */
package com.renvavo.zhima.ui.widget.draggablegridview;

public interface OnRearrangeListener {

    public abstract void onRearrange(int oldIndex, int newIndex);
}
