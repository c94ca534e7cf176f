/*
 * Contract an adapter fulfils so a pinned-header list can map positions to sections and build each
 * section's header view.
 */
package com.renvavo.zhima.ui.widget.pinnedlv;

import android.view.View;
import android.view.ViewGroup;

public interface PinnedSectionedHeaderAdapter {
    public boolean isSectionHeader(int position);
    public int getSectionForPosition(int position);
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    public int getSectionHeaderViewType(int section);
    public int getCount();
}
